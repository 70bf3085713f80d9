/*
 * Holds SDK-wide static state and device helpers: the current order, the recent and selected id
 * lists, the included and excluded method ids, and the time of the last accepted tap. The state
 * lives as long as the process and is shared by every caller, so a new checkout replaces the order
 * through setCurrentOrder. The remaining methods convert units, read the locale, debounce taps,
 * filter payment lists and darken colours.
 */
package com.brivetor.android.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;

import com.brivetor.android.sdk.model.OrderInfo;
import com.brivetor.android.sdk.model.PopularPayment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DeviceInfo {
    private static final int ACCENT_COLOR = 0xFF1976D2;
    private static final long RAPID_CLICK_MS = 500;
    private static final String[] includedIds = new String[0];
    private static final Set<String> excludedIds = new HashSet<String>();
    private static final List<String> recentList = new ArrayList<String>();
    private static final List<String> selectedList = new ArrayList<String>();
    private static OrderInfo currentOrder;
    private static long lastClickTime;

    /** dp to px. */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; for example, 16 dp at density 2.0 gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static List<String> getRecentList() {
        return recentList;
    }

    public static List<String> getSelectedList() {
        return selectedList;
    }

    public static OrderInfo getCurrentOrder() {
        return currentOrder;
    }

    public static void setCurrentOrder(OrderInfo order) {
        currentOrder = order;
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** The SDK's accent colour. */
    public static int getAccentColor() {
        return ACCENT_COLOR;
    }

    /** True when a tap comes less than half a second after the last accepted one. */
    public static synchronized boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        long gap = now - lastClickTime;
        // The lastClickTime check lets the very first tap through. For example, taps at 1000 ms
        // and 1300 ms make the second one rapid, and because a rapid tap leaves lastClickTime at
        // 1000, a tap at 1600 ms is accepted.
        if (lastClickTime > 0 && gap >= 0 && gap < RAPID_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static String[] getIncludedIdArray() {
        return includedIds;
    }

    /** The device's country as a lower-case ISO code, e.g. "us". */
    public static String getCountryCode(Context context) {
        // Uses the first of the configuration's locales. A locale without a region gives an empty
        // string.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Lower-casing with the English locale avoids locale-specific case rules.
        return locale.getCountry().toLowerCase(Locale.ENGLISH);
    }

    public static ArrayList<PopularPayment> filterExcludedPayments(ArrayList<PopularPayment> payments) {
        // Builds a new list in the same order, leaving out ids found in excludedIds; the input
        // list is not changed.
        ArrayList<PopularPayment> filtered = new ArrayList<PopularPayment>();
        for (PopularPayment payment : payments) {
            if (!excludedIds.contains(payment.getPMId())) {
                filtered.add(payment);
            }
        }
        return filtered;
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value to 80% and keeps the alpha; for example, a value of 1.0 becomes
        // 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
