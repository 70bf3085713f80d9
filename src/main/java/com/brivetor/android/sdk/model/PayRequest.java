/*
 * An order plus the chosen payment method, built on OrderInfo's key-value map. The constructor
 * puts order_id, amount, currency and description first, and the method id and name follow once
 * they are set. The form is held in a separate field outside the map, so it is not among the
 * values that BrivetorActivity.submitOrder sends.
 */
package com.brivetor.android.sdk.model;

import java.util.ArrayList;

public class PayRequest extends OrderInfo {
    private ArrayList<FormField> form;

    public PayRequest(String orderId, String amount, String currency, String description) {
        set("order_id", orderId);
        set("amount", amount);
        set("currency", currency);
        set("description", description);
    }

    public String getOrderId() {
        return get("order_id");
    }

    public String getAmount() {
        return get("amount");
    }

    public String getCurrency() {
        return get("currency");
    }

    public String getDescription() {
        return get("description");
    }

    public String getPMId() {
        return get("pm_id");
    }

    /**
     * Returns this so that setPMId and setPMName can be chained.
     */
    public PayRequest setPMId(String pmId) {
        set("pm_id", pmId);
        return this;
    }

    public String getPMName() {
        return get("pm_name");
    }

    public PayRequest setPMName(String pmName) {
        set("pm_name", pmName);
        return this;
    }

    public ArrayList<FormField> getForm() {
        return form;
    }

    public void setForm(ArrayList<FormField> form) {
        this.form = form;
    }
}
