/*
 * Outcomes of an AbsHttps request: success with the raw reply, failure text, or no network.
 */
package com.cyrovel.video.cscenter.https;

public interface CallBackInterface {
    void doneSuccess(String serverResult);
    void doneFailed(String error);
    void networkError();
}
