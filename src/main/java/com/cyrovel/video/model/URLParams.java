/*
 * Key/value pair whose setters return this, so a pair can be built in one chained expression.
 */
package com.cyrovel.video.model;

public class URLParams {
    //参数的key
    private String key;
    //参数的值
    private String value;

    public String getKey() {
        return key;
    }

    public URLParams setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public URLParams setValue(String value) {
        this.value = value;
        return this;
    }
}
