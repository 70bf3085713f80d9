/*
 * Receives a success flag and zero or more strings from a package request.
 */
package com.cyrovel.video.http.pack;

public interface PackCallBack {
    void packResult(boolean result, String... values);
}
