/*
 * Callback contract for a language request: a success flag, or a failure message.
 */
package com.cyrovel.video.http.lang;

public interface LangCallBack {
    void langResult(boolean isSuccess);

    void requestFailed(String errorMsg);
}
