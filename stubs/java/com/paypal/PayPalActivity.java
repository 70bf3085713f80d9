/*
 * Billing stand-in for PayPal's checkout screen, which can't be had here: started for result by
 * PayPal (request 201), it takes no payment and answers unpaid (RESULT_CANCELED).
 */
package com.paypal;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
