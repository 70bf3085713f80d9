/*
 * Plain bean for one purchasable package. The payment classes send its name, localized, as the
 * description and its money string as the amount for the payment screen.
 */
package com.cyrovel.video.model;

public class Pack {
    private String packId;
    /**
     * Kept as a string and passed through unchanged as the amount extra.
     */
    private String packMoney;
    private String packTime;
    private String packName;
    private String content;

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPackMoney() {
        return packMoney;
    }

    public void setPackMoney(String packMoney) {
        this.packMoney = packMoney;
    }

    public String getPackTime() {
        return packTime;
    }

    public void setPackTime(String packTime) {
        this.packTime = packTime;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
