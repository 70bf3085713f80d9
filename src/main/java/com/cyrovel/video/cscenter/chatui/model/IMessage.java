/*
 * Chat message bean holding text or image data along with id, time, type, direction and send
 * status, with the three nested enums giving the allowed values for those states. ImageMessage and
 * TextMessage extend it.
 */
package com.cyrovel.video.cscenter.chatui.model;

public class IMessage {

    public enum MessageType {
        SEND_TEXT, RECEIVE_TEXT, SEND_IMAGE, RECEIVE_IMAGE;

        /**
         * The number is the constant's declaration position, so SEND_TEXT is 0 and RECEIVE_IMAGE
         * is 3; reordering or inserting constants changes the numbers of existing ones.
         */
        public int getNum() {
            return ordinal();
        }
    }

    public enum MessageDirection {
        MSG_LEFT, MSG_RIGHT
    }

    public enum MessageStatus {
        SENDING, SENDSUCCEED, SENDFAILED, RECEIVESUCCEED
    }

    /**
     * Boxed, so it stays null until an id is set.
     */
    private Long id;
    private String text;
    private String msgId;
    private String msgTime;
    private boolean showTime;
    private MessageType msgType;
    private MessageDirection msgDirection;
    private MessageStatus msgStatus;
    private String kfName;
    private String chartId;
    /**
     * An image can be held as Base64 text, as a file path or as both; nothing in this class keeps
     * the two in step.
     */
    private String bitmapBase64;
    private String imagePath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageText() {
        return text;
    }

    public void setMessageText(String text) {
        this.text = text;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public MessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(MessageType msgType) {
        this.msgType = msgType;
    }

    public MessageDirection getMsgDirection() {
        return msgDirection;
    }

    public void setMsgDirection(MessageDirection msgDirection) {
        this.msgDirection = msgDirection;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getKfName() {
        return kfName;
    }

    public void setKfName(String kfName) {
        this.kfName = kfName;
    }

    public String getChartId() {
        return chartId;
    }

    public void setChartId(String chartId) {
        this.chartId = chartId;
    }

    public String getBitmapBase64() {
        return bitmapBase64;
    }

    public void setBitmapBase64(String bitmapBase64) {
        this.bitmapBase64 = bitmapBase64;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
