/*
 * Stand-in for the Brivetor payment gateway, an outside billing service that can't be had here.
 * It keeps each submitted order under a new payment id and answers that the order is unpaid.
 */
package com.brivetor.android.sdk.gateway;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentGateway {
    public static final String PAID = "paid";
    public static final String UNPAID = "unpaid";

    private static final Map<String, Map<String, String>> payments = new HashMap<String, Map<String, String>>();

    /** Takes the order's values (order_id, amount, currency, pm_id and the form's fields) and returns its payment id. */
    public static synchronized String submit(Map<String, String> order) {
        String paymentId = "BT" + order.get("order_id") + "-" + (payments.size() + 1);
        payments.put(paymentId, new LinkedHashMap<String, String>(order));
        return paymentId;
    }

    /** The payment's state: nothing is ever charged here, so a known payment is unpaid. */
    public static synchronized String status(String paymentId) {
        if (!payments.containsKey(paymentId)) {
            throw new IllegalArgumentException("unknown payment " + paymentId);
        }
        return UNPAID;
    }
}
