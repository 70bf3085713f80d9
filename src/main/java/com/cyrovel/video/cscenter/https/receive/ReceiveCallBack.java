/*
 * Gets either the raw server reply or a failure message from IReceive.
 */
package com.cyrovel.video.cscenter.https.receive;

public interface ReceiveCallBack {
    void receiveSuccess(String serverResult);
    void receiveFailed(String error);
}
