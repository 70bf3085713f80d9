/*
 * Billing stand-in for MOLPay's payment screen, which can't be had here: started for result by
 * MolPayUtil (request 9999), it takes no payment and answers unpaid: RESULT_CANCELED with a
 * "transactionResult" that carries a failed status for the order it was given.
 */
package com.molpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class MOLPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject result = new JSONObject();
        try {
            result.put("status_code", "11");
            result.put("order_id", getIntent().getStringExtra("orderid"));
            result.put("amount", getIntent().getStringExtra("amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_CANCELED, new Intent().putExtra("transactionResult", result.toString()));
        finish();
    }
}
