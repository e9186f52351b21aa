package com.obterex.sdk.privacy.listener;

import android.view.View;

/**
 * Click on a button of a privacy dialog: the dialog and the button that was clicked.
 */
public interface FPClickListener<T> {
    void onClick(T dialog, View v);
}
