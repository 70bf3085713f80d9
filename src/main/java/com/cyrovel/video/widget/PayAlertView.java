/*
 * A pay result dialog inflated from layout_payalert. The constructor finds the result and close
 * views and sets the close label from GTCLang key lan_a34. setIsSuccess picks one of two text
 * keys, and the caller supplies the close action through setCloseClickListener.
 */
package com.cyrovel.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;

public class PayAlertView extends Dialog {
    private TextView tv_payresult;
    private TextView tv_close;

    public PayAlertView(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.layout_payalert);
        tv_payresult = (TextView) findViewById(R.id.tv_payresult);
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_close.setText(GTCLang.getString("lan_a34"));
    }

    public void setIsSuccess(boolean isSuccess) {
        tv_payresult.setText(GTCLang.getString(isSuccess ? "lan_d20" : "lan_w40"));
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        tv_close.setOnClickListener(listener);
    }
}
