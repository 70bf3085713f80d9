/*
 * Measures a view with no size limit, so its natural size can be read before layout.
 */
package com.cyrovel.video.widget.popupWindow;

import android.view.View;

public class CommonUtil {

    /**
     * 测量 View 的宽高，之后可用 getMeasuredWidth / getMeasuredHeight
     */
    public static void measureWidthAndHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
