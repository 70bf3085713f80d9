/*
 * Receives the bind-username outcome: requestSuccess with status and message, or requestFailed
 * with an error text that can be empty.
 */
package com.cyrovel.video.http.bindusername;

public interface BindUserNameCallBack {
    void requestSuccess(int status, String msg);

    void requestFailed(String errorResult);
}
