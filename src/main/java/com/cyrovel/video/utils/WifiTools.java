/*
 * Builds a JSON array string of Wi-Fi networks, starting with the connected one marked use 1 and
 * followed by each scan result, storing the BSSID under ssid and the SSID under name; any failure
 * returns "[]".
 */
package com.cyrovel.video.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cyrovel.video.GTCApplication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiTools {
	@SuppressWarnings("deprecation")
	public static String getInfo() {
		try {
			WifiManager wm = (WifiManager) GTCApplication.applicationContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wmInfo = wm.getConnectionInfo();
			List<ScanResult> list = wm.getScanResults();
			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();
			data.put("ssid", wmInfo.getBSSID());
			data.put("name", wmInfo.getSSID());
			data.put("use", 1);
			array.put(data);
			// Scan results can include the connected network again, and no duplicates are removed.
			for (int i = 0; i < list.size(); i++) {
				ScanResult obj = list.get(i);
				JSONObject ldata = new JSONObject();
				ldata.put("ssid", obj.BSSID);
				ldata.put("name", obj.SSID);
				array.put(ldata);
			}
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "[]";
	}

	private static final String TAG = "WifiTools";
}
