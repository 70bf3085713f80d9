/*
 * Immutable key-value pair for one payment tip.
 */
package com.brivetor.android.sdk.model;

public class TipEntry {
    public final String key;
    public final String value;

    public TipEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
