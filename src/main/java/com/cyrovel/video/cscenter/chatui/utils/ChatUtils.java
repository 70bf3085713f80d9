/*
 * Formats dates and measures gaps between timestamp strings, both using the yyyy-MM-dd HH:mm:ss
 * pattern.
 */
package com.cyrovel.video.cscenter.chatui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String dateToString(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(date);
    }

    /**
     * Returns after minus before in whole seconds: 90 seconds apart gives 90, the reverse order
     * gives -90, and a null or unparseable string gives 0.
     */
    public static long compareDate(String before, String after) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
            return (format.parse(after).getTime() - format.parse(before).getTime()) / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
