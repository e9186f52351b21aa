/*
 * Base for a two-button dialog in the privacy view group. show builds an FPDialogViewImpl on the
 * UI thread, hands it the confirm and cancel listeners and passes it to FunViewManager. The
 * constructor fixes a landscape 1334 x 750 grid and calls initView from inside this superclass
 * constructor. Subclass fields with initializers are therefore not yet set while initView runs.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.listener.FPClickListener;

public abstract class FPDialogView extends FunViewGroup<FPDialogView> {

    public static void show(FPClickListener<FPDialogView> listener, FPClickListener<FPDialogView> cancelListener) {
        ThreadUtil.runOnUI(() -> {
            FPDialogView fpDialogView = new FPDialogViewImpl();
            fpDialogView.setOnConfirmClickListener(listener);
            fpDialogView.setOnCancelClickListener(cancelListener);
            FunViewManager.showView(fpDialogView);
        });
    }

    public FPDialogView(Context context) {
        super(context);
        setGroupAndViewId(FPPrivacy.VIEW_GROUP, FPDialogView.class.getName());
        setAxureSize(1334, 750);
        initView();
    }

    protected abstract void initView();

    public abstract void setOnConfirmClickListener(FPClickListener<FPDialogView> listener);

    public abstract void setOnCancelClickListener(FPClickListener<FPDialogView> listener);
}
