/*
 * Supplies the SDK's fixed interface language, which is always "en".
 */
package com.brivetor.android.sdk;

public class BrivetorConfig {
    private static final String LANGUAGE = "en";

    public static String getLanguage() {
        return LANGUAGE;
    }
}
