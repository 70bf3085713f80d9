/*
 * Reads device identity. getImei gives the telephony device id, or an empty string on null or on
 * any exception such as a missing permission. getInfo joins manufacturer, model and hardware with
 * spaces.
 */
package com.cyrovel.video.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cyrovel.video.GTCInit;

public class DeviceTools {
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) GTCInit.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.HARDWARE;
    }
}
