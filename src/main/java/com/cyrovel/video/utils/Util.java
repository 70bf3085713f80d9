/*
 * Static helpers for a video app, working over the application context from GTCInit and the
 * preference store SPUtil. getModel turns the JSON stored under key.allurl into a URLModel for one
 * key. When that JSON is absent or unreadable, only the key geturl falls back to a built-in model.
 * baseJson builds a device and install record from package info, a hashed device id, MAC data and
 * a line read from external storage. The other helpers unzip archives into the files folder, copy
 * and join route text files from raw resources, measure the navigation bar, find a DNS server and
 * check running services or installed packages.
 */
package com.cyrovel.video.utils;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.model.URLModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static URLModel getModel(String key) {
        try {
            String allurl = SPUtil.getString("key.allurl");
            if (!TextUtils.isEmpty(allurl)) {
                JSONObject jsonObject = new JSONObject(allurl);
                JSONObject entry = jsonObject.getJSONObject(key);
                URLModel model = new URLModel();
                model.setTimeout(entry.getInt("timeout") * 1000);
                model.setUrl(entry.getString("url"));
                // url may hold several comma-separated addresses: url keeps the whole string and
                // urlArray holds each piece.
                model.setUrlArray(entry.getString("url").split(","));
                model.setRefreshTime(entry.getInt("refreshtime"));
                model.setRetryCount(entry.getInt("maxretry"));
                model.setIntervalTime(entry.getInt("intervaltime") * 1000);
                // page is cut from the whole url string, so with several comma-separated addresses
                // it is the text after the last slash of the last one.
                String page = getPhpPage(model.getUrl());
                // An empty page, which comes from a url with no slash, marks the model as default
                // and leaves the tag key and default array unset.
                if (TextUtils.isEmpty(page)) {
                    model.setDefault(true);
                } else {
                    model.setTagKey(page.split("\\|")[0]);
                    model.setDefault(false);
                    // domain_arr is a pipe-separated list of hosts, and each host is put in front
                    // of page to form one fallback url.
                    if (entry.has("domain_arr") && !TextUtils.isEmpty(entry.getString("domain_arr"))) {
                        String[] domain_arr = entry.getString("domain_arr").split("\\|");
                        String[] defaultUrls = new String[domain_arr.length];
                        for (int i = 0; i < domain_arr.length; i++) {
                            defaultUrls[i] = domain_arr[i] + page;
                        }
                        model.setDefaultArray(defaultUrls);
                    } else {
                        model.setDefaultArray(new String[]{
                                "http://api.gateway.example"
                                        + page
                        });
                    }
                }
                return model;
            } else {
                // No stored JSON: only geturl has a built-in model and every other key gives null,
                // so callers must handle null.
                return branch(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return branch(key);
        }
    }

    private static String getPhpPage(String url) {
        try {
            return url.substring(url.lastIndexOf("/"), url.length());
        } catch (Exception e) {
        }
        return "";
    }

    private static URLModel branch(String key) {
        if (key.equals("geturl")) {
            return geturlModel();
        }
        return null;
    }

    /**
     * Built-in geturl settings are a 6000 ms timeout, a 1000 ms interval, two retries and refresh
     * time 0, with the url list split on commas from GTCInit.DEFAULT_URL. These times are already
     * in milliseconds, the same unit getModel produces after converting.
     */
    private static URLModel geturlModel() {
        URLModel model = new URLModel();
        model.setIntervalTime(1000);
        model.setRetryCount(2);
        model.setRefreshTime(0);
        model.setTimeout(6000);
        model.setUrl(GTCInit.DEFAULT_URL);
        model.setUrlArray(GTCInit.DEFAULT_URL.split(","));
        model.setTagKey("geturl");
        model.setDefault(true);
        return model;
    }

    /**
     * Returns the url field of the kefu object in the stored JSON. The result is an empty string
     * when the JSON is missing, has no kefu entry or cannot be parsed.
     */
    public static String haveKefu() {
        try {
            String allurl = SPUtil.getString("key.allurl");
            if (!TextUtils.isEmpty(allurl)) {
                JSONObject jsonObject = new JSONObject(allurl);
                if (jsonObject.has("kefu")) {
                    return jsonObject.getJSONObject("kefu").getString("url");
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Collects the shared device and app fields into one object; version and appversion both carry
     * versionCode, and sysversion and systemversion both carry the OS release. Reading versionCode
     * requires getPackageInfo to return non-null. The result is null only when a put throws
     * JSONException.
     */
    public static JSONObject baseJson() {
        try {
            PackageInfo packageInfo = Util.getPackageInfo();
            JSONObject obj = new JSONObject();
            obj.put("code", SPUtil.getString("key.location"));
            obj.put("type", "2");
            obj.put("macid", getIMEI());
            obj.put("brandsid", GTCInit.APP_PINPAI);
            obj.put("qudao", GTCInit.APP_QUDAO);
            obj.put("userid", SPUtil.getString("key.userid"));
            obj.put("phonemodel", android.os.Build.MODEL);
            obj.put("version", packageInfo.versionCode);
            obj.put("appversion", packageInfo.versionCode);// 与version相同
            obj.put("sysversion", android.os.Build.VERSION.RELEASE);
            obj.put("systemversion", android.os.Build.VERSION.RELEASE);
            obj.put("macidaddr", MacUtil.getWifiMac());
            obj.put("device", android.os.Build.MODEL);
            obj.put("installid", readInstallid());
            obj.put("devicename", "");
            obj.put("imei", DeviceTools.getImei());
            obj.put("hardware", DeviceTools.getInfo());
            return obj;
        } catch (JSONException e1) {
        }
        return null;
    }

    /**
     * Prefers the telephony device id and passes it, with APP_PINPAI appended, to MacUtil.md5.
     * When the id is null or empty, or the call throws, the result comes from MacUtil.getMac
     * instead.
     */
    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) GTCInit.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        try {
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            return MacUtil.getMac();
        } else {
            return MacUtil.md5(deviceId + GTCInit.APP_PINPAI);
        }
    }

    /**
     * Reads only the first line of .gtc/c.txt under external storage. A missing file, an empty or
     * absent first line, or a read error all give an empty string.
     */
    public static String readInstallid() {
        String sdcard = Environment.getExternalStorageDirectory() + "/.gtc";
        File f = new File(sdcard + "/c.txt");
        try {
            String res = "";
            if (f.exists()) {
                FileInputStream fin = new FileInputStream(f);
                BufferedReader br = new BufferedReader(new InputStreamReader(fin));
                res = br.readLine();
                br.close();
                if (TextUtils.isEmpty(res)) {
                    res = "";
                }
            } else {
                res = "";
            }
            return res;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Returns the system navigation_bar_height dimension only when the device reports neither a
     * permanent menu key nor a back key; otherwise it returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        boolean haveMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean haveBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!haveMenuKey && !haveBackKey) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(id);
        } else {
            return 0;
        }
    }

    /**
     * Compares the full panel height from getRealMetrics, called through reflection, with the
     * usable display height, and treats any difference as a navigation bar. If the reflective call
     * fails, the result is false.
     */
    public static boolean hasNavigationBar(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            @SuppressWarnings({"rawtypes"})
            Class displayClass = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = displayClass.getMethod("getRealMetrics",
                    DisplayMetrics.class);
            method.invoke(d, realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int displayHeight = windowManager.getDefaultDisplay().getHeight();
            return (realHeight != displayHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the package manager cannot find this app's own package name.
     */
    public static PackageInfo getPackageInfo() {
        Context context = GTCInit.getContext();
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String byte2Str(byte[] bytes) {
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(bytes);
    }

    public static boolean checkEmail(String sEmail) {
        try {
            Pattern p = Pattern
                    .compile("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            Matcher m = p.matcher(sEmail);
            return m.matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks through at most 100 running services reported by ActivityManager for one whose class
     * name equals serviceName exactly.
     */
    public static boolean isServiceWorked(String serviceName) {
        ActivityManager myManager = (ActivityManager) GTCInit.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extracts each file entry of the archive at zipDir into filesDir/outFolder and creates parent
     * folders as needed. Entries whose canonical path would land outside that folder are skipped.
     * A missing archive does nothing. An IO error stops the work part way, and the keyValue pair
     * is then not stored, so the pair is only set after every entry was read.
     */
    public static void unzip(String zipDir, String outFolder, String... keyValue) {
        try {
            File file = new File(zipDir);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ZipInputStream zipIs = new ZipInputStream(fis);
                ZipEntry zEntry = null;
                byte[] buf = new byte[1024];
                File f = new File(GTCInit.getContext().getFilesDir() + "/" + outFolder);
                if (!f.exists()) {
                    f.mkdir();
                }
                // Directory entries are skipped; their folders are created by mkdirs when a file
                // inside them is written.
                while ((zEntry = zipIs.getNextEntry()) != null) {
                    if (!zEntry.isDirectory()) {
                        File unzipFile = new File(f + "/" + zEntry.getName());
                        if (isInsideFolder(f, unzipFile)) {
                            unzipFile.getParentFile().mkdirs();
                            unzipFile.createNewFile();
                            FileOutputStream output = new FileOutputStream(unzipFile);
                            int readLen = 0;
                            // zipIs.read returns data only for the current entry and ends at that
                            // entry's boundary, so each file gets exactly its own bytes.
                            while ((readLen = zipIs.read(buf)) > 0) {
                                output.write(buf, 0, readLen);
                            }
                            output.close();
                        }
                    }
                    zipIs.closeEntry();
                }
                zipIs.close();
                // optional key/value pair saved once extraction is done
                if (keyValue != null && keyValue.length >= 2) {
                    SPUtil.putString(keyValue[0], keyValue[1]);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adding the separator stops a sibling such as outFolder2 from passing as inside outFolder.
     * Canonical paths resolve any .. segments before the comparison.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Reads filesDir/<versionCode>/xianlu.txt in full, ending each line with a newline. The result
     * is empty when the file is absent or reading fails.
     */
    public static String getLineSource() {
        try {
            Context context = GTCInit.getContext();
            PackageInfo pi = getPackageInfo();
            File b = new File(context.getFilesDir() + "/" + pi.versionCode + "/xianlu.txt");
            String res = "";
            if (b.exists()) {
                FileInputStream fin = new FileInputStream(b);
                InputStreamReader isr = new InputStreamReader(fin);
                BufferedReader brd = new BufferedReader(isr);
                String line = "";
                while ((line = brd.readLine()) != null) {
                    res += line + "\n";
                }
                fin.close();
            } else {
                res = "";
            }
            return res;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the raw resource chosen by rid into filesDir/route/<lowercased filename>.txt only
     * once; an existing file is left untouched. Any failure is only printed.
     */
    public static void copyFile(String filename) {
        System.out.println(filename + "复制开始" + System.currentTimeMillis());
        Context context = GTCInit.getContext();
        File dir = new File(context.getFilesDir() + "/route");
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            if (!(new File(context.getFilesDir() + "/route/" + filename.toLowerCase() + ".txt")).exists()) {
                InputStream in = context.getResources().openRawResource(rid(filename));
                File file = new File(context.getFilesDir() + "/route/" + filename.toLowerCase() + ".txt");
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] bs = new byte[1024];
                int len = 0;
                while ((len = in.read(bs)) > 0) {
                    fos.write(bs, 0, len);
                }
                fos.close();
                in.close();
                System.out.println(filename + "复制结束" + System.currentTimeMillis());
            } else {
                System.out.println(filename + "文件已存在" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "cn", in any case, maps to R.raw.cn, and every other name, unknown ones included, maps
     * to R.raw.global.
     */
    public static int rid(String filename) {
        if (filename.toLowerCase().equals("cn")) {
            return R.raw.cn;
        } else {
            return R.raw.global;
        }
    }

    /**
     * Formats the localized string for lang with size as its only argument. A missing string or a
     * format error gives an empty string.
     */
    public static String getFormatString(String lang, String size) {
        try {
            return String.format(GTCLang.getString(lang), size);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads net.dns1 through the getprop command. An empty first line or an IO failure falls back
     * to the DNS from the Wi-Fi DHCP lease, and from there to def. The finally block closes the
     * reader and destroys the process on every path.
     */
    public static String getLocalDNS(String def) {
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("getprop net.dns1");
            reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String result = reader.readLine();
            if (!TextUtils.isEmpty(result)) {
                return result;
            } else {
                return getWifiNetInfo(def);
            }
        } catch (IOException e) {
            return getWifiNetInfo(def);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
            if (process != null) {
                process.destroy();
            }
        }

    }

    public static String getWifiNetInfo(String def) {
        WifiManager wm = (WifiManager) GTCInit.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String msg = def;
        if (wm != null) {
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            String dns = intToIp(dhcpInfo.dns1);
            if (!dns.equals("0.0.0.0")) {
                msg = dns;
            }
        }
        return msg;
    }

    /**
     * The int holds the address with the low byte first, as DhcpInfo stores it, so 0x0101A8C0
     * becomes 192.168.1.1. The shifts reuse i, and each part is masked to 0-255.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >>= 8) & 0xFF) + "." + ((i >>= 8) & 0xFF) + "." + (i >>> 8 & 0xFF);
    }

    /**
     * Goes through every installed package and compares names without regard to case.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAvailable(String packageName) {
        final PackageManager packageManager = GTCInit.getContext().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites filesDir/route/<filename>.txt as the pass text followed by the route text. Each
     * source is the copied file when it exists, else the matching raw resource. A second call
     * reads the already joined file as its route part, so the pass text appears again at the
     * front.
     */
    public static void fileCom(Context context, String filename) {
        try {
            // 读取基础文件
            InputStream in;
            File file1 = new File(context.getFilesDir() + "/route/pass.txt");
            if (!file1.exists()) {
                in = context.getResources().openRawResource(R.raw.pass);
            } else {
                in = new FileInputStream(file1);
            }
            String s1 = readFile(in);
            // file2 and file3 name the same path, and s2 must be read before file3 is deleted
            // below, so this order of steps is required.
            File file2 = new File(context.getFilesDir() + "/route/" + filename.toLowerCase() + ".txt");
            if (!file2.exists()) {
                // getIdentifier returns 0 for an unknown name, and openRawResource then throws a
                // NotFoundException, which the catch only prints.
                int id = context.getResources().getIdentifier(filename.toLowerCase(), "raw", context.getPackageName());
                in = context.getResources().openRawResource(id);
            } else {
                in = new FileInputStream(file2);
            }
            String s2 = readFile(in);
            String content = s1 + s2;
            File file3 = new File(context.getFilesDir() + "/route/" + filename.toLowerCase() + ".txt");
            if (file3.exists()) {
                file3.delete();
            }
            if (!file3.getParentFile().exists()) {
                file3.getParentFile().mkdirs();
            }
            if (!file3.exists()) {
                file3.createNewFile();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(file3));
            bw.write(content);
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件
     */
    private static String readFile(InputStream in) {
        String res = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are joined again with \r\n, unlike getLineSource, which uses \n; the stream
            // passed in is closed afterwards.
            while ((line = bufReader.readLine()) != null)
                res += line + "\r\n";
            in.close();
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return res;
    }
}
