/*
 * Receives a UserResult code once a user info fetch finishes.
 */
package com.cyrovel.video.http.userinfo;

public interface UserCallBack {
    void fetchResult(int result);
}
