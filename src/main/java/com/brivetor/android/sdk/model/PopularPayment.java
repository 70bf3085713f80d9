/*
 * Immutable pair of a payment method's id and its display name.
 */
package com.brivetor.android.sdk.model;

public class PopularPayment {
    private final String PMId;
    private final String name;

    public PopularPayment(String PMId, String name) {
        this.PMId = PMId;
        this.name = name;
    }

    public String getPMId() {
        return PMId;
    }

    public String getName() {
        return name;
    }
}
