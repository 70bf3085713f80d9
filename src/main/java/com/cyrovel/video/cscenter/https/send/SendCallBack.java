/*
 * Gets the same IMessage back, already marked sent or failed.
 */
package com.cyrovel.video.cscenter.https.send;

import com.cyrovel.video.cscenter.chatui.model.IMessage;

public interface SendCallBack {
    void sendSuccess(IMessage messageModel);
    void sendFailed(IMessage messageModel);
}
