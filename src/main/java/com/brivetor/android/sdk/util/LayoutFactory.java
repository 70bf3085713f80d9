/*
 * Creates the layouts, layout parameters, dividers and list views from which the SDK's dialogs are
 * built in code. The create*Params helpers return bare parameter objects. The layout builders
 * attach parameters for their parent type and reuse one another, so the margin layout extends the
 * sized one.
 */
package com.brivetor.android.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/** Builds the views and layout parameters of the SDK's dialogs, which are made in code. */
public class LayoutFactory {

    public static LinearLayout.LayoutParams createLinearParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams createLinearParamsWithGravity(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Gravity here places the child within a LinearLayout parent.
        params.gravity = gravity;
        return params;
    }

    public static RelativeLayout.LayoutParams createRelativeParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static LinearLayout createSizedLinearLayout(Context context, int orientation, int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setLayoutParams(createLinearParams(width, height));
        return layout;
    }

    public static LinearLayout createMarginLinearLayout(Context context, int orientation, int width, int height,
                                                       int left, int top, int right, int bottom) {
        LinearLayout layout = createSizedLinearLayout(context, orientation, width, height);
        ((LinearLayout.LayoutParams) layout.getLayoutParams()).setMargins(left, top, right, bottom);
        return layout;
    }

    public static RelativeLayout createSizedRelativeLayout(Context context, int width, int height) {
        RelativeLayout layout = new RelativeLayout(context);
        // It gets LinearLayout parameters, so this layout is meant to be placed inside a
        // LinearLayout.
        layout.setLayoutParams(createLinearParams(width, height));
        return layout;
    }

    /** A full-width row for a list. */
    public static RelativeLayout createBaseRelativeLayout(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        // Rows of a ListView carry AbsListView.LayoutParams, which is why this type is used.
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** A 1 px grey line across the dialog. */
    public static View createDividerView(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // The height is 1 raw pixel, not converted from dp, so the line stays one pixel thin on
        // every screen density.
        divider.setLayoutParams(createLinearParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    public static ListView createListView(Context context) {
        ListView listView = new ListView(context);
        // The list gets LinearLayout parameters, so it is meant to sit inside a LinearLayout.
        listView.setLayoutParams(createLinearParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return listView;
    }
}
