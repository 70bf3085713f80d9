package com.brivetor.android.sdk.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ViewUtils {

    /** Tints a text field's underline and its compound drawables. */
    public static void setTint(TextView view, int color) {
        applyBackgroundTint(view, color);
        view.setCompoundDrawableTintList(ColorStateList.valueOf(color));
    }

    /** Tints a check box's box, or a text field's selection highlight. */
    public static void applyTint(TextView view, int color) {
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonTintList(ColorStateList.valueOf(color));
        } else {
            view.setHighlightColor(Color.argb(0x55, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    public static void applyBackgroundTint(View view, int color) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
