/*
 * Takes the order reply, stores its ordersid in the inherited field and launches the payment
 * activity under request code 201. The activity result then either verifies the order by payment
 * id or opens the failure page. The lazily built singleton has no destroy, so it lasts as long as
 * the class stays loaded.
 */
package com.cyrovel.video.pay.paypal;

import android.app.Activity;
import android.content.Intent;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.pay.BasePay;
import com.paypal.PayPalActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPal extends BasePay {
    private static volatile PayPal payPal;

    private PayPal(Activity activity) {
        super(activity);
        payType = "23";
    }

    public static PayPal getInstance(Activity activity) {
        if (payPal == null) {
            synchronized (PayPal.class) {
                if (payPal == null) {
                    payPal = new PayPal(activity);
                }
            }
        }
        return payPal;
    }

    @Override
    protected void doPay(String result) {
        try {
            // ordersid is overwritten before the intent is built because the invoice extra reads
            // it. A reply without ordersid, or one that is not JSON, goes to payFailed with the
            // raw reply.
            ordersid = new JSONObject(result).getString("ordersid");
            Intent intent = new Intent(activity, PayPalActivity.class);
            intent.putExtra("amount", pack.getPackMoney());
            intent.putExtra("currency", "USD");
            intent.putExtra("description", GTCLang.getValWithLanguage(pack.getPackName()));
            intent.putExtra("invoice", ordersid);
            activity.startActivityForResult(intent, 201);
        } catch (JSONException e) {
            e.printStackTrace();
            payFailed(result);
        }
    }

    public void payCallBack(int requestCode, int resultCode, Intent data, Activity activity) {
        // All four checks must pass; a cancel, another request code or a missing payment id opens
        // the failure page.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("paymentid") != null) {
            verifyOrder(data.getStringExtra("paymentid"));
        } else {
            jumpToFailPage();
        }
    }
}
