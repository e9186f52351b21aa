package com.obterex.sdk.account.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.fpsdk.notice.view.FPLoadingView;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;

/**
 * One account screen: a dimmed full-screen overlay with a centred card holding the ToolbarViewNew
 * header, the screen's rows (texts, fields, buttons) and a tips line for messages. Shown in the
 * "fp-user-center" group under the screen's page id.
 */
public class FPAccountView extends FunViewGroup<FPAccountView> {
    private final ToolbarViewNew toolbar;
    private final LinearLayout content;
    private final TextView tips;

    public FPAccountView(Context context, String pageId, boolean showBack) {
        super(context);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
        setGroupAndViewId(ConstantInternal.VIEW_GROUP, pageId);
        setCancelable(true);
        setBackgroundColor(Color.parseColor("#88000000"));
        // Touches on the dimmed part stop here instead of reaching the game.
        setClickable(true);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(realSize(30), 0, realSize(30), realSize(30));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(realSize(16));
        card.setBackground(background);
        LayoutParams cardParams = new LayoutParams(realSize(640), LayoutParams.WRAP_CONTENT);
        cardParams.addRule(CENTER_IN_PARENT);
        addView(card, cardParams);

        toolbar = new ToolbarViewNew(context, getSizeAdapter(), showBack);
        toolbar.setOnClosedListener(v -> closeCurrentView());
        card.addView(toolbar);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        card.addView(content);

        tips = new TextView(context);
        tips.setTextColor(Color.parseColor("#D32F2F"));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tips.setGravity(Gravity.CENTER);
        tips.setVisibility(GONE);
        card.addView(tips);
    }

    public void setOnBackListener(OnClickListener listener) {
        toolbar.setOnBackListener(listener);
    }

    public TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setGravity(Gravity.CENTER);
        content.addView(view, row());
        return view;
    }

    public EditText addInput(String hintName, int inputType) {
        EditText view = new EditText(getContext());
        view.setHint(FunResUtil.getString(hintName));
        view.setInputType(inputType);
        view.setSingleLine(true);
        content.addView(view, row());
        return view;
    }

    public EditText addPasswordInput() {
        return addInput("fp_account__password_hint", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public Button addButton(String textName, OnClickListener listener) {
        return addButtonText(FunResUtil.getString(textName), listener);
    }

    public Button addButtonText(String text, OnClickListener listener) {
        Button view = new Button(getContext());
        view.setText(text);
        view.setAllCaps(false);
        view.setOnClickListener(listener);
        content.addView(view, row());
        return view;
    }

    /** Shows a message in the tips line. */
    public void showTips(String text) {
        tips.setText(text);
        tips.setVisibility(VISIBLE);
    }

    /** Shows the message of a failed request: its own string when the code has one. */
    public void showError(int code) {
        String text = FunResUtil.getString("fp_account__error_" + code);
        showTips(text.isEmpty() ? String.format(FunResUtil.getString("fp_account__error_other"), code) : text);
    }

    public void show() {
        FunViewManager.showView(this);
    }

    /**
     * Shows the loading view and returns the answer of a login request: on success the screen
     * closes and the user is handed to CallbackManager; on failure the screen shows why.
     */
    public FPEventCallBack<FPXUserData> loginCallBack() {
        return callBack(user -> CallbackManager.getInstance().callLoginSuccess(user));
    }

    /**
     * Shows the loading view and returns the answer of a request that changes the user (binding,
     * activation): on success the screen closes, the user is reported under name, then done runs.
     */
    public FPEventCallBack<FPXUserData> changeCallBack(String name, Runnable done) {
        return callBack(user -> {
            CallbackManager.getInstance().callUserChanged(name, user);
            done.run();
        });
    }

    private FPEventCallBack<FPXUserData> callBack(Consumer<FPXUserData> success) {
        FPLoadingView.showView();
        return new FPEventCallBack<FPXUserData>() {
            @Override
            public void onFail(int errorCode) {
                FPLoadingView.dismissView();
                showError(errorCode);
            }

            @Override
            public void onSuccess(int httpCode, FPResult<FPXUserData> data) {
                FPLoadingView.dismissView();
                closeCurrentView();
                success.accept(data.data);
            }

            @Override
            public void closeView() {
                FPLoadingView.dismissView();
                closeCurrentView();
            }
        };
    }

    private LinearLayout.LayoutParams row() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = realSize(16);
        return params;
    }
}
