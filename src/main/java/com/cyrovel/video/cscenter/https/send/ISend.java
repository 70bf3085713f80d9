/*
 * Sends a chat message and keeps the caller's IMessage in step with the server's answer. Text
 * takes one send request; an image (msgType "2") takes two: a send that registers the message and
 * returns its logid, then an upload carrying the base64 data under that logid, whose returned url
 * becomes the message text. setMessageModel must be called before any reply arrives, since every
 * callback writes to that model.
 */
package com.cyrovel.video.cscenter.https.send;

import android.util.Log;

import com.cyrovel.video.cscenter.chatui.model.IMessage;
import com.cyrovel.video.cscenter.https.AbsHttps;
import com.cyrovel.video.model.URLParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ISend extends AbsHttps {

    private SendCallBack callBack;
    private IMessage messageModel;
    private StringBuffer buffer;
    /**
     * True while the current send is an image, which makes doneSuccess chain an upload.
     */
    private boolean sendMedia;
    /**
     * 0 while the first send is in flight, 1 once the upload has been posted.
     */
    private int mediaSendType = 0;

    public ISend(SendCallBack callBack) {
        this.callBack = callBack;
    }

    public void setMessageModel(IMessage messageModel) {
        this.messageModel = messageModel;
    }

    /**
     * Resets the two-step state for a fresh send; msgType must not be null.
     */
    public void send(String msg, String chartId, String msgType) {
        mediaSendType = 0;
        if (msgType.equals("2")) {
            sendMedia = true;
        } else {
            sendMedia = false;
        }
        URLParams chartparam = new URLParams();
        chartparam.setKey("chartid");
        chartparam.setValue(chartId);
        URLParams mtype = new URLParams();
        mtype.setKey("msgtype");
        mtype.setValue(msgType);
        URLParams msgs = new URLParams();
        msgs.setKey("msg");
        msgs.setValue(msg);
        super.post("send", new URLParams[]{chartparam, mtype, msgs});
    }

    private String base64;

    /**
     * Keeps the data for the later upload; the first request's msg is empty.
     */
    public void sendImage(String chartId, String base64) {
        this.base64 = base64;
        send("", chartId, "2");
    }

    /**
     * Relies on the logid and chartid that doneSuccess has just copied into the model from the
     * send reply, so it runs only after that step.
     */
    private void upload() {
        mediaSendType = 1;
        URLParams chartparam = new URLParams();
        chartparam.setKey("chartid");
        chartparam.setValue(messageModel.getChartId());
        URLParams logparam = new URLParams();
        logparam.setKey("logid");
        logparam.setValue(messageModel.getMsgId());
        URLParams typeparam = new URLParams();
        typeparam.setKey("msgtype");
        typeparam.setValue("2");
        URLParams base = new URLParams();
        base.setKey("data");
        base.setValue(base64);
        super.post("upload", new URLParams[]{chartparam, logparam, typeparam, base});
    }

    String TAG = "ISend";

    @Override
    public void doneSuccess(String serverResult) {
        try {
            JSONObject sendInfo = new JSONObject(serverResult);
            // Replies without logid leave ids and status as they were, and the flow below still
            // goes on.
            if (sendInfo.has("logid")) {
                messageModel.setMsgId(sendInfo.getString("logid"));
                messageModel.setChartId(sendInfo.getString("chartid"));
                messageModel.setKfName(sendInfo.getString("kfname"));
                messageModel.setMsgStatus(IMessage.MessageStatus.SENDSUCCEED);
            }
            // Image trace: the first reply sees mediaSendType 0, so upload() posts and sets it to
            // 1; the upload reply takes the else branch, resets to 0 and reports success with the
            // url as text.
            if (sendMedia) {
                if (mediaSendType != 1) {
                    Log.e("upload", "上传图片");
                    upload();
                } else {
                    mediaSendType = 0;
                    messageModel.setMessageText(sendInfo.getString("url"));
                    callBack.sendSuccess(messageModel);
                }
            } else {
                callBack.sendSuccess(messageModel);
            }
        } catch (JSONException e) {
            messageModel.setMsgStatus(IMessage.MessageStatus.SENDFAILED);
            callBack.sendFailed(messageModel);
        }
    }

    @Override
    public void doneFailed(String error) {
        messageModel.setMsgStatus(IMessage.MessageStatus.SENDFAILED);
        callBack.sendFailed(messageModel);
    }

    @Override
    public void networkError() {
        messageModel.setMsgStatus(IMessage.MessageStatus.SENDFAILED);
        callBack.sendFailed(messageModel);
    }
}
