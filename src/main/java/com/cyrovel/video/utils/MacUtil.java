/*
 * Gets a MAC string, preferring the wlan0 interface's hardware address and falling back to
 * WifiManager's connection info. It also hashes text to hex MD5. Every method returns an empty
 * string instead of throwing.
 */
package com.cyrovel.video.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cyrovel.video.GTCInit;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class MacUtil {
    public static String getWifiMac() {
        try {
            WifiManager wm = (WifiManager) GTCInit.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] addr = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || addr == null || addr.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : addr) {
                    if (sb.length() > 0) sb.append(':');
                    // b & 0xff turns a signed byte into 0..255, so byte -1 prints "ff"; the bytes
                    // 0x0a and 0xff give "0a:ff".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        // Reached when no wlan0 address was found or interface enumeration threw.
        return getWifiMac();
    }

    /**
     * Returns 32 lowercase hex characters for the UTF-8 bytes; a null text throws inside the try
     * and yields an empty string.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
