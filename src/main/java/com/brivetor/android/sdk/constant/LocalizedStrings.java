/*
 * Looks up interface text by key in two in-memory tables, English and Chinese, which are filled
 * once when the class loads. Lookup falls back from Chinese to English and then to the key itself.
 */
package com.brivetor.android.sdk.constant;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LocalizedStrings {
    private static final Map<String, String> EN = new HashMap<String, String>();
    private static final Map<String, String> ZH = new HashMap<String, String>();

    static {
        put("SELECT_COUNTRY", "Select country", "选择国家");
        put("SEARCH", "Search", "搜索");
        put("OTHER_PAYMENT_METHODS", "Other payment methods", "其他支付方式");
        put("OTHER_PAYMENT_OPTION", "Other payment options", "更多支付选项");
        put("EMAIL", "Email", "电子邮箱");
        put("EMAIL_ERROR_MSG", "Please enter a valid email address", "请输入有效的电子邮箱");
        put("REMEMBER_ME", "Remember me", "记住我");
        put("BUTTON_CONTINUE", "Continue", "继续");
    }

    /**
     * Adding each key to both maps together keeps the two tables on the same key set.
     */
    private static void put(String key, String en, String zh) {
        EN.put(key, en);
        ZH.put(key, zh);
    }

    /** The string for key in language (a language code such as "en" or "zh"), English when that language has none. */
    public static String getString(Context context, String key, String language) {
        // Only "zh", in any letter case, reads the Chinese table. For example, ("SEARCH", "zh")
        // gives the Chinese text, ("SEARCH", "fr") gives "Search", and an unlisted key such as
        // "FOO" comes back as "FOO".
        String text = "zh".equalsIgnoreCase(language) ? ZH.get(key) : null;
        if (text == null) {
            text = EN.get(key);
        }
        return text != null ? text : key;
    }
}
