/*
 * Receives a login result code plus optional strings, such as a reply body.
 */
package com.cyrovel.video.http.login;

public interface LoginCallBack {
    void loginResult(int code, String... args);
}
