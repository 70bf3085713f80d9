package com.brivetor.android.sdk.util;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True when at least one of the strings is not blank. */
    public static boolean hasNonBlank(String[] strings) {
        if (strings != null) {
            for (String s : strings) {
                if (!isBlank(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True for a null or empty array, or one whose strings are all null or empty. */
    public static boolean isEmptyArray(String[] strings) {
        if (strings != null) {
            for (String s : strings) {
                if (s != null && s.length() > 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
