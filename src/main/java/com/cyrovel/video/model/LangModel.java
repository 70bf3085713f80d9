/*
 * Pairs a language's display name with its key; both stay null until set.
 */
package com.cyrovel.video.model;

public class LangModel {
    private String langName;
    private String langKey;

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getLangKey() {
        return langKey;
    }

    public void setLangKey(String langKey) {
        this.langKey = langKey;
    }
}
