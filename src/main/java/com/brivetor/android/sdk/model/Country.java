/*
 * Holds one country parsed from a semicolon-separated line, together with the caller-given id.
 */
package com.brivetor.android.sdk.model;

import android.content.Context;

public class Country {
    private final int code;
    private final String isoCode;
    private final String name;
    private final String localName;
    private final int id;

    /** Parses one line of countries.dat: calling code;ISO code;English name;local name. */
    public Country(Context context, String line, int id) {
        // For example, "1;US;United States" gives code 1, isoCode "US", and localName equal to
        // name. A line with fewer than three fields, or with a non-numeric first field, throws.
        String[] parts = line.split(";");
        this.code = Integer.parseInt(parts[0].trim());
        this.isoCode = parts[1].trim();
        this.name = parts[2].trim();
        this.localName = parts.length > 3 ? parts[3].trim() : this.name;
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    public String getLocalName() {
        return localName;
    }

    public int getId() {
        return id;
    }
}
