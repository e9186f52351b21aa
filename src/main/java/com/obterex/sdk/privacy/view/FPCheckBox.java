package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * Consent check box of the Korean privacy prompt, spaced in design units.
 */
final class FPCheckBox extends CheckBox {

    FPCheckBox(boolean checked, Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        setChecked(checked);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(sizeAdapter.realSize(10), sizeAdapter.realSize(4), 0, sizeAdapter.realSize(4));
    }
}
