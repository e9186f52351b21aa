/*
 * A web view that shows JavaScript alert, confirm and prompt as native dialogs and sorts scroll
 * events for one listener. The chrome client set in the constructor answers each dialog through
 * its JsResult. onScrollChanged sends each scroll to the bottom, top or other callback of the
 * listener set with setScrollChangeListener.
 */
package com.obterex.sdk.webView.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.widget.fun_view.FunWebView;

public class FunH5WebView extends FunWebView {

    public FunH5WebView(Context context) {
        super(context);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            result.confirm();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                            result.cancel();
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Reuses the alert dialog, so OK resolves the page's confirm() to true and Cancel
                // to false.
                return onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layout.setPaddingRelative(30, 30, 30, 30);
                } else {
                    layout.setPadding(30, 30, 30, 30);
                }

                TextView textView = new TextView(context);
                textView.setText(message);

                layout.addView(textView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                final EditText editText = new EditText(context);
                editText.setFocusable(true);
                editText.setText(defaultValue);
                layout.addView(editText, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(layout);

                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();

                    String value = null;
                    if (editText.getText() != null) {
                        value = editText.getText().toString();
                    }
                    result.confirm(value);
                });

                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    result.cancel();
                });

                builder.setCancelable(false);

                builder.show();
                return true;
            }
        });

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener == null) return;

        // The bottom is detected when the scaled content height is within 40 px of the visible
        // bottom edge. Content 1000 at scale 2 is 2000 px; height 800 with scrollY 1170 gives
        // |2000-1970| = 30, so onPageEnd fires. Bottom is checked before top.
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 40) {
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {

        /**
         * 滑动到页面底部
         */
        void onPageEnd(int l, int t, int oldl, int oldt);

        /**
         * 滑动到页面顶部
         */
        void onPageTop(int l, int t, int oldl, int oldt);

        /**
         * 其他情况
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is held, and each call to the setter replaces the previous one.
     */
    private OnScrollChangeListener mOnScrollChangeListener;

    public void setScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

}
