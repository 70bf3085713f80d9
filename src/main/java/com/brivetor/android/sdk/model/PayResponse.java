/*
 * Serializable holder of a payment method's name and form fields, read through getters.
 */
package com.brivetor.android.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PayResponse implements Serializable {
    private String PMName;
    private ArrayList<FormField> form;

    public String getPMName() {
        return PMName;
    }

    public ArrayList<FormField> getForm() {
        return form;
    }
}
