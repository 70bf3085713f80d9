/*
 * Launches the payment activity for the current pack and the inherited order id under request code
 * 9999. On the result it verifies the order by the returned transaction id, or opens the failure
 * page. Like the other payment classes, it is a lazily built singleton that destroy drops.
 */
package com.cyrovel.video.pay.molpay;

import android.app.Activity;
import android.content.Intent;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.pay.BasePay;
import com.molpay.MOLPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MolPayUtil extends BasePay {
    private static volatile MolPayUtil molPayUtil;

    private MolPayUtil(Activity activity) {
        super(activity);
        payType = "9";
    }

    public static MolPayUtil getInstance(Activity activity) {
        if (molPayUtil == null) {
            synchronized (MolPayUtil.class) {
                if (molPayUtil == null) {
                    molPayUtil = new MolPayUtil(activity);
                }
            }
        }
        return molPayUtil;
    }

    public static void destroy() {
        molPayUtil = null;
    }

    @Override
    protected void doPay(String data) {
        Intent intent = new Intent(activity, MOLPayActivity.class);
        intent.putExtra("amount", pack.getPackMoney());
        intent.putExtra("currency", "USD");
        intent.putExtra("description", GTCLang.getValWithLanguage(pack.getPackName()));
        intent.putExtra("orderid", ordersid);
        activity.startActivityForResult(intent, 9999);
    }

    public void payCallBack(int requestCode, int resultCode, Intent data, Activity activity) {
        try {
            // The transactionResult extra is parsed before the request code is checked, so
            // malformed JSON falls through to the failure page.
            JSONObject result = new JSONObject(data.getStringExtra("transactionResult"));
            // Success needs request code 9999 and a status_code of "00"; optString yields an empty
            // string when the key is missing, which fails this test.
            if (requestCode == 9999 && "00".equals(result.optString("status_code"))) {
                // getString throws if txn_ID is absent, which also ends on the failure page; the
                // return keeps a success from reaching jumpToFailPage.
                verifyOrder(result.getString("txn_ID"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jumpToFailPage();
    }
}
