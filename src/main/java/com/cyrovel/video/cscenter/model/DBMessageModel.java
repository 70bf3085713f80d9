/*
 * Row model for the DBMESSAGE_MODEL table, with one field per column in the order
 * DBMessageModelDao binds and reads them.
 */
package com.cyrovel.video.cscenter.model;

public class DBMessageModel {
    /**
     * Null until the entity is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String kfname;
    private String msgcontent;
    /**
     * The three int fields map to NOT NULL columns and default to 0; what their numbers mean is
     * decided by the code that fills them.
     */
    private int msgdirection;
    private String msgid;
    private int msgstatus;
    private String msgtime;
    private int msgtype;
    /**
     * Text fields such as this one may be null, which bindValues leaves unbound so the row stores
     * NULL.
     */
    private String bitmapBase64;
    /**
     * Because the field is named getImagePath, its accessors are getGetImagePath and
     * setGetImagePath and its column is GET_IMAGE_PATH.
     */
    private String getImagePath;
    private String userid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKfname() {
        return kfname;
    }

    public void setKfname(String kfname) {
        this.kfname = kfname;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public int getMsgdirection() {
        return msgdirection;
    }

    public void setMsgdirection(int msgdirection) {
        this.msgdirection = msgdirection;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public int getMsgstatus() {
        return msgstatus;
    }

    public void setMsgstatus(int msgstatus) {
        this.msgstatus = msgstatus;
    }

    public String getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(String msgtime) {
        this.msgtime = msgtime;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getBitmapBase64() {
        return bitmapBase64;
    }

    public void setBitmapBase64(String bitmapBase64) {
        this.bitmapBase64 = bitmapBase64;
    }

    public String getGetImagePath() {
        return getImagePath;
    }

    public void setGetImagePath(String getImagePath) {
        this.getImagePath = getImagePath;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
