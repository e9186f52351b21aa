/*
 * Base for the forced privacy prompt. show creates a PrivacyTipsViewImpl on the UI thread, stores
 * the callback and shows the view. The constructor calls the hooks setSizeAdapter,
 * setRootBackground and initView in that order, all before any subclass field initializer has run.
 */
package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;

public abstract class PrivacyTipsView extends FunViewGroup<PrivacyTipsView> {

    public interface SelectedCallback {
        void onSelected(boolean isAgree);
    }

    public static void show(Activity activity, SelectedCallback callback) {
        ThreadUtil.runOnUI(() -> {
            PrivacyTipsViewImpl privacyTipsView = new PrivacyTipsViewImpl(activity);
            // The callback is assigned only after construction, so it is still null while initView
            // builds the view; only code that runs later, such as click handlers, can use it.
            privacyTipsView.mSelectedCallback = callback;
            FunViewManager.showView(privacyTipsView);
        });
    }

    protected SelectedCallback mSelectedCallback;

    protected PrivacyTipsView(Context context) {
        super(context);
        //强制弹框，不可取消。
        setCancelable(false);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, PrivacyTipsView.class.getName());
        setSizeAdapter();
        setRootBackground(this);

        initView(context);
    }

    protected void initView(Context context) {
    }

    protected void setRootBackground(View root){

    }

    protected abstract void setSizeAdapter();
}
