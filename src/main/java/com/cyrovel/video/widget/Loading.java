/*
 * A progress dialog built in code: a vertical, centred layout holds a spinner above a text view,
 * and setMessage changes only that text after the dialog is constructed.
 */
package com.cyrovel.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrovel.video.R;

public class Loading extends Dialog {
    /**
     * Kept as a field so setMessage can reach the label after the layout is built.
     */
    private final TextView tv_message;

    public Loading(Context context) {
        super(context, R.style.loading_dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        tv_message = new TextView(context);
        layout.addView(tv_message);
        setContentView(layout);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }
}
