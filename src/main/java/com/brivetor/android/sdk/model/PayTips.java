/*
 * Wraps a mutable list of tip entries that callers fill.
 */
package com.brivetor.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class PayTips {
    private final List<TipEntry> value = new ArrayList<TipEntry>();

    public List<TipEntry> getValue() {
        return value;
    }
}
