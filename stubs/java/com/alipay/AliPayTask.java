/*
 * Billing stand-in for the Alipay payment client, which can't be had here: pay() takes no payment
 * and answers unpaid (resultStatus 6001, cancelled, with no trade number).
 */
package com.alipay;

import java.util.HashMap;
import java.util.Map;

public class AliPayTask {

    public Map<String, String> pay(String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        return result;
    }
}
