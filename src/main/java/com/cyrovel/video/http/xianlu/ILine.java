/*
 * Fetches the line file (JSON whose "content" array holds countries, each with an "id" and a
 * "list" of lines), caches it as filesDir/<versionName>/xianlu.txt, and picks lines from it in
 * static helpers. The constructor starts either the zip route or the plain route, and requestType
 * then decides how the overridden AbsModule callbacks doneSuccess, doneFailed and networkError
 * treat the answer. The static helpers share mutable static state: fast, the counters index/total
 * and pingDoneCount/pingTotal, and the lists. getFastIp and pingXianLu start one thread per line
 * and report when their counter reaches the total. Both reset fast, so their rounds should not
 * overlap.
 */
package com.cyrovel.video.http.xianlu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.IpPort;
import com.cyrovel.video.model.URLParams;
import com.cyrovel.video.model.XianLu;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.Util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILine extends AbsModule {

    public final static String TAG = "ILine";

    /**
     * Values held in requestType; they choose which module name is requested and how doneSuccess
     * and requestFailed handle the result, and no other value is handled by those switches.
     */
    public class LineRequestType {
        public static final int LINE_ZIP = 1;
        public static final int LINE_COMMON = 3;
    }

    /**
     * 回调 拉线结果
     */
    public interface LineCallBack {
        /**
         * Receives true when a line file was written or the stored zip md5 already matched, and
         * false when a plain pull failed or its file could not be written.
         */
        void pullResult(boolean success);

        /**
         * Receives LINE_ZIP when the zip request fails or its download throws an IOException; no
         * plain pull is started in that case.
         */
        void requestErr(int err);
    }

    /**
     * Read when the response arrives, not when the request starts; zipPull, commonPull and
     * setRequestType all overwrite it.
     */
    private int requestType = LineRequestType.LINE_ZIP;
    private LineCallBack callBack;
    /**
     * Taken from GTCInit and used only to locate the files directory for the cached line file.
     */
    private Context context;

    /**
     * Starts a request at once; any callType other than the two constants only records the
     * callback and starts nothing.
     */
    public ILine(int callType, LineCallBack callBack) {
        this.callBack = callBack;
        this.requestType = callType;

        this.context = GTCInit.getContext();
        switch (callType) {
            case LineRequestType.LINE_ZIP:
                zipPull();
                break;
            case LineRequestType.LINE_COMMON:
                commonPull();
                break;
        }
    }

    /**
     * Changes only how the next response or failure is handled; it does not start a request.
     */
    public void setRequestType(int requestType){
        this.requestType = requestType;
    }

    public void setCallBack(LineCallBack callBack){
        this.callBack = callBack;
    }


    private void zipPull() {
        requestType = LineRequestType.LINE_ZIP;
        // The zip route is used only when Util.getModel("linezip") returns non-null; otherwise the
        // plain route runs instead.
        if (Util.getModel("linezip") != null)
            super.init("linezip", createParams());
        else
            commonPull();
    }

    /**
     * 拉线通用方式
     */
    public void commonPull() {
        // Set before init so that doneSuccess writes the response as the line file instead of
        // parsing it as zip metadata.
        requestType = LineRequestType.LINE_COMMON;
        super.init("line", createParams());
    }

    public void spareZipPull() {

    }

    @Override
    public void doneSuccess(String response) {
        ILog.e(TAG, "requestType:" + requestType);
        // Zip responses carry only download metadata, while plain responses are the line file
        // itself and are written unchanged.
        switch (requestType) {
            case LineRequestType.LINE_ZIP:
                //处理zip
                doneZip(response);
                break;
            case LineRequestType.LINE_COMMON:
                //处理线路json
                try {
                    File dataDir = context.getFilesDir();
                    PackageInfo pi = Util.getPackageInfo();
                    // This is the same folder that downZip writes to and getXianluTxt reads from,
                    // so a new versionName starts without a cached file.
                    File lineTxt = new File(dataDir + "/" + pi.versionName);
                    if (!lineTxt.exists()) {
                        // mkdir creates only this one level, which works because the files
                        // directory already exists.
                        lineTxt.mkdir();//创建目录
                    }
                    lineTxt = new File(lineTxt + "/xianlu.txt");//创建文件
                    if (!lineTxt.exists()) {
                        lineTxt.createNewFile();
                    }
                    // FileOutputStream truncates, so the new response fully replaces the previous
                    // file.
                    OutputStream outputStream = new FileOutputStream(lineTxt);
                    outputStream.write(response.getBytes());
                    outputStream.close();
                    if (callBack != null)
                        callBack.pullResult(true);
                } catch (Exception e) {
                    // Any exception while building the path or writing reports false.
                    if (callBack != null)
                        callBack.pullResult(false);
                }
                break;
        }
    }

    @Override
    public void doneFailed(String response) {
        requestFailed();
    }

    @Override
    public void networkError() {
        requestFailed();
    }

    /**
     * Also runs on the download thread from downZip, using whatever requestType holds at that
     * moment.
     */
    private void requestFailed() {
        switch (requestType) {
            case LineRequestType.LINE_ZIP:
                callBack.requestErr(LineRequestType.LINE_ZIP);
                break;
            case LineRequestType.LINE_COMMON:
                if (callBack != null)
                    callBack.pullResult(false);
                break;
        }
    }


    /**
     * Expects "url", "global" and "md5". "global" is saved before md5 is checked, and getFastIp
     * later reads it as the country id. A download starts only when md5 differs from the value
     * stored after the last download; a missing field falls back to commonPull.
     */
    private void doneZip(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String downUrl = obj.getString("url");
            String global = obj.getString("global");
            SPUtil.putString("global", global);
            String localMd5 = "";
            if(requestType == LineRequestType.LINE_ZIP){
                localMd5 = SPUtil.getString("key.line_zipmd5", "");
            }else {
                localMd5 = SPUtil.getString("key.line_sparezipmd5", "");
            }
            String retMd5 = obj.getString("md5");
            if(!localMd5.equals(retMd5)) {
                ILog.e(TAG, "!md5.equals(retMd5)");
                // The download runs on a new thread with a 10-second timeout, so its pullResult or
                // requestErr arrives off the calling thread.
                new Thread(() -> downZip(downUrl, 10,retMd5))
                        .start();
            }else {
                ILog.e(TAG, "md5==retMd5");
                if (callBack != null)
                    callBack.pullResult(true);
            }
        } catch (JSONException e) {
            commonPull();
        }
    }

    //zip文件的下载
    private void downZip(String url, int timeout,String retMd5) {
        byte[] buf = new byte[1024];
        try {
            URL downurl = new URL(url);
            URLConnection conn = downurl.openConnection();
            // Seconds are converted to milliseconds: 10 gives 10000 ms for both the connect and
            // the read timeout.
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            InputStream inputStream = conn.getInputStream();
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {

                } else {
                    File dataDir = context.getFilesDir();
                    PackageInfo pi = Util.getPackageInfo();
                    File lineTxt = new File(dataDir + "/" + pi.versionName);
                    if (!lineTxt.exists()) {
                        lineTxt.mkdir();//创建目录
                    }
                    lineTxt = new File(lineTxt + "/xianlu.txt");//创建文件
                    lineTxt.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(lineTxt);
                    int read;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                    while ((read = zipInputStream.read(buf)) > 0)
                        fileOutputStream.write(buf, 0, read);
                    fileOutputStream.close();
                }
                zipInputStream.closeEntry();
                ILog.e(TAG, "线路下载成功");
                if(requestType == LineRequestType.LINE_ZIP){
                    SPUtil.putString("key.line_zipmd5", retMd5);
                }else {
                    SPUtil.putString("key.line_sparezipmd5", retMd5);
                }
            }
            zipInputStream.close();
            if (callBack != null)
                callBack.pullResult(true);
        } catch (IOException e) {
            requestFailed();
        }
    }


    /**
     * Builds the two parameters sent on both routes: "zibanben" from GTCInit.APP_ZIBANBEN and
     * "code" from the stored "key.location".
     */
    private URLParams[] createParams() {
        URLParams[] params = new URLParams[2];
        URLParams param = new URLParams();
        param.setKey("zibanben").setValue(GTCInit.APP_ZIBANBEN);
        params[0] = param;
        param = new URLParams();
        param.setKey("code").setValue(SPUtil.getString("key.location"));
        params[1] = param;
        return params;
    }


    /**
     * Reads the cached line file line by line and ends every line with "\n". It returns an empty
     * string when the file is missing or reading throws; checkXianlu checks for this, and the
     * other readers fail on it when parsing.
     */
    public static String getXianluTxt() {
        try {
            final Context context = GTCInit.getContext();
            PackageInfo pi = Util.getPackageInfo();
            File lineTxt = new File(context.getFilesDir() + "/" + pi.versionName + "/xianlu.txt");
            if (lineTxt.exists()) {
                InputStream inputStream = new FileInputStream(lineTxt);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;
                String result = "";
                while ((line = reader.readLine()) != null)
                    result += line + "\n";
                inputStream.close();
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Receives the smallest ping time of pingXianLu, or -1 when no ping produced a number.
     */
    public interface PingIdCallBack {
        void pingDone(float fast);
    }

    /**
     * Shared by the getFastIp/pingIP round and the pingXianLu round; -1 means no time has been
     * recorded yet.
     */
    public static float fast = -1;//用来存放ping的最快时间
    /**
     * Holds the line with the smallest time in the getFastIp round, and stays null until one ping
     * produces a number.
     */
    public static JSONObject fastJSON;
    /**
     * Compared with total in pingIPDone; getFastIp resets both before starting its threads.
     */
    public static int index = 0;//ping返回的数量
    public static int total = 0;//ping的总数

    private static int now_check = 1;


    /**
     * 根据国家id 随机获取一条线路
     *
     * @return
     */
    public static XianLu getDefaultXianLu() {
        try {
            String result = getXianluTxt();
            String xlId = SPUtil.getString("key.xianluid");
            JSONObject obj = new JSONObject(result);
            JSONArray content = obj.getJSONArray("content");
            if (xlId.equals(""))
                xlId = content.getJSONObject(0).getString("id");//默认使用第一个国家的线路
            for (int i = 0; i < content.length(); i++) {
                JSONObject country = content.getJSONObject(i);
                if (country.getString("id").equals(xlId)) {//找到相对于的国家
                    JSONArray xlArray = country.getJSONArray("list");
                    // nextInt(length) gives an index from 0 to length-1, so each line of the
                    // country is equally likely.
                    int randInt=new Random().nextInt(xlArray.length());
                    JSONObject lineJSON = xlArray.getJSONObject(randInt);
                    XianLu xl = new XianLu();
                    xl.setTypeName(lineJSON.getString("name"));
                    xl.setIp(lineJSON.getString("ip"));
                    // Only the first value of the comma-separated "port2" is used: "8080,8081"
                    // gives 8080.
                    xl.setPort(Integer.parseInt(lineJSON.getString("port2").split(",")[0]));
                    xl.setIptype(lineJSON.getInt("moreip"));
                    xl.setId(lineJSON.getString("id"));
                    xl.setName(lineJSON.getString("name"));
                    xl.setMain(lineJSON.getString("main"));
                    xl.setDelay(0);
                    xl.setCanuse(0);
                    xl.setIp(lineJSON.getString("ip"));
                    return xl;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 检测当前国家所有的ip port
     *
     * @param callBack
     */
    public static void checkXianlu(PingCheckCallBack callBack) {
        ExecutorService threadPool = Executors.newCachedThreadPool();
        try {
            //去获取线路文件
            String result = getXianluTxt();
            String xlId = SPUtil.getString("key.xianluid", "");
            ILog.e(TAG, "xlId: " + xlId);
            // Resets shared counters and lists so results from an earlier run do not leak into
            // this one.
            indexPing = 0;
            ipList.clear();
            xianLuCAvailableList.clear();
            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = new JSONObject(result);
                JSONArray content = obj.getJSONArray("content");
                boolean isFind = false;
                for (int i = 0; i < content.length(); i++) {
                    JSONObject country = content.getJSONObject(i);
                    if (!country.getString("id").equals(xlId)) {
                        continue;
                    }
                    isFind = true;
                    SPUtil.putInt("range",country.getInt("range"));
                    JSONArray xlArray = country.getJSONArray("list");
                    totalPing = xlArray.length();
                    Log.e(TAG, "totalPing: "+totalPing);
                    for (int j = 0; j < xlArray.length(); j++) {
                        JSONObject data = xlArray.getJSONObject(j);
                        XianLu pingXLdata = new XianLu();
                        pingXLdata.setTypeName("");
                        pingXLdata.setIp(data.getString("ip"));
                        pingXLdata.setPort(Integer.parseInt(data.getString("port2").split(",")[0]));
                        pingXLdata.setIptype(data.getInt("moreip"));
                        pingXLdata.setId(data.getString("id"));
                        pingXLdata.setName(data.getString("name"));
                        // canuse 1 marks a line as untested or failed; PingRun changes it to 0
                        // only on a "pong" reply.
                        pingXLdata.setCanuse(1);

                        if (!threadPool.isShutdown()) {
                            PingRun pingRun = new PingRun(pingXLdata);
                            Future<XianLu> future = threadPool.submit(pingRun);
                            // Blocks until this probe finishes, at most about 1 s to connect plus
                            // 1 s to read.
                            XianLu xlStatus = future.get();
                            if (xlStatus.getCanuse() == 0) {
                                xianLuCAvailableList.add(xlStatus);
                            }
                        } else {
                            threadPool.shutdown();
                        }
                    }
                    // If no line answered, pingFinish calls nextInt(0), which throws, and the
                    // catch below reports getDefaultXianLu instead.
                    pingFinish(callBack);
                    break;
                }
                if (!isFind) {
                    callBack.pingCheckDone(getDefaultXianLu());
                }
            } else {
                callBack.pingCheckDone(getDefaultXianLu());
            }

        } catch (Exception e) {
            e.printStackTrace();
            callBack.pingCheckDone(getDefaultXianLu());
        }
    }


    /**
     * Probes one line over TCP. It connects within 1000 ms, sends "ping" + current millis + "1",
     * and sets canuse to 0 only when the first read returns exactly "pong". Both the normal path
     * and the catch path increment indexPing once.
     */
    static class PingRun implements Callable<XianLu> {
        private final XianLu xianLu;
        public PingRun(XianLu mXL) {
            xianLu = mXL;
        }

        @Override
        public XianLu call() throws Exception {
            Socket socket = null;

            InputStream inputStream = null;
            OutputStream out = null;
            DataInputStream readerStr = null;
            String str = null;
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(xianLu.getIp(), xianLu.getPort()), 1000);
                // This read timeout of 1000 ms bounds the wait for the reply.
                socket.setSoTimeout(1000);
                if (!socket.isConnected()) {
                    indexPing++;
                } else {
                    out = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    readerStr = new DataInputStream(inputStream);


                    String timestamp = System.currentTimeMillis() + "";
                    out.write(("ping" + timestamp + "1").getBytes());
                    out.flush();
                    byte[] bytes = new byte[1024];
                    // Only this single read is compared. If the peer closes without sending data,
                    // read returns -1, the String constructor throws, and the catch path leaves
                    // canuse at 1.
                    int len = readerStr.read(bytes);
                    str = new String(bytes, 0, len, "UTF-8");
                    Log.e(TAG, "PingRun --------------------------: " + str);
                    if (str.equals("pong")) {
                        indexPing++;

                        readerStr.close();
                        inputStream.close();
                        out.close();
                        socket.close();

                        xianLu.setCanuse(0);
                    } else {
                        indexPing++;

                        readerStr.close();
                        inputStream.close();
                        out.close();
                        socket.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != readerStr) {
                    readerStr.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != out) {
                    out.close();
                }
                socket.close();
                indexPing++;
            }

            return xianLu;
        }
    }


    /**
     * 存放检测可用的线路
     */
    static ArrayList<XianLu> xianLuCAvailableList = new ArrayList<>();

    /**
     * The line passed in can be null when the fallback getDefaultXianLu finds nothing.
     */
    public interface PingCheckCallBack {
        void pingCheckDone(XianLu xianLu);
    }


    //测线路网络-------------------------------------------开始
    static ArrayList<XianLu> xianLuArrayList = new ArrayList<>();
    static ArrayList<XianLu> xianLuNoFloatArrayList = new ArrayList<>();
    /**
     * weightDone appends to this list and nothing in this class clears it, so repeated calls keep
     * earlier entries in the draw.
     */
    static ArrayList<XianLu> xianLuWeightList = new ArrayList<>();


    static ArrayList<IpPort> ipList = new ArrayList<>();
    static ArrayList<Future<XianLu>> mainList = new ArrayList<>();
    static ArrayList<Future<XianLu>> viceList = new ArrayList<>();


    static int indexPing = 0;//已检测的数量
    static int totalPing = 0;//总条数

    /**
     * Stores the parsed round-trip time in the line's delay, cut to an int; it uses the same
     * parsing as pingIP.
     */
    private static void initPing(XianLu mXL) {
        try {
            Process process = execPing(mXL.getIp());
            InputStream pingIn = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(pingIn));
            StringBuffer sb = new StringBuffer();
            String input;
            while ((input = br.readLine()) != null) {
                // Keeps only the first output line that contains "ms" after position 0, which is
                // usually the reply line.
                if (input.indexOf("ms") > 0) {
                    sb.append(input);
                    break;
                }
            }
            String str = sb.toString();
            if (str.contains("=")) {
                // For "64 bytes from host: icmp_seq=1 ttl=57 time=23.4 ms", the text after the
                // last "=" is "23.4 ms", which becomes "23.4" and then 23.4.
                int index = str.lastIndexOf("=");
                str = str.substring(index + 1, str.length()).replace(" ms", "");
            } else {
                // nextInt(80) gives 0 to 79, so a line without a parsable time gets a value from
                // 200 to 279.
                int randInt = new Random().nextInt(80);
                str = String.valueOf(200 + randInt);
            }
            float fast = Float.parseFloat(str);
            mXL.setDelay((int) fast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static Process execPing(String host) throws IOException {
        // Sends one packet (-c 1) with a 4-second deadline (-w 4) and a 24-byte payload (-s 24).
        // "--" ends the options, and the array form passes the host as a single argument without a
        // shell.
        return Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", "-w", "4", "-s", "24", "--", host});
    }

    private static void pingFinish(PingCheckCallBack callBack) {
        Random random = new Random();
        // Picks uniformly; an empty list makes nextInt throw IllegalArgumentException.
        int randIndex = random.nextInt(xianLuCAvailableList.size());
        callBack.pingCheckDone(xianLuCAvailableList.get(randIndex));
    }


    /**
     * Together with pingDoneCount, this is the completion counter for pingXianLu, checked in
     * pingXianLuDone.
     */
    static volatile int pingTotal = 0;//总条数
    static int pingDoneCount = 0;
    /**
     * Pings every line of the stored country (default id "20") on its own thread and keeps the
     * smallest time in fast and its line in pingJSON. The last thread to finish calls pingDone. If
     * the file cannot be parsed, no country matches or the list is empty, the callback is never
     * called.
     */
    public static void pingXianLu(PingIdCallBack callBack) {
        String result = getXianluTxt();
        String xlId = SPUtil.getString("key.xianluid", "20");
        try {
            JSONObject obj = new JSONObject(result);
            JSONArray content = obj.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                JSONObject country = content.getJSONObject(i);
                if (country.getString("id").equals(xlId)) {
                    JSONArray xlArray = country.getJSONArray("list");
                    // The reset happens before any thread starts, so the threads compare only
                    // against this round's values.
                    fast = -1;
                    pingTotal = xlArray.length();
                    pingDoneCount = 0;
                    pingJSON = null;
                    for (int j = 0; j < xlArray.length(); j++) {
                        JSONObject currentObj = xlArray.getJSONObject(j);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An empty ip still counts as finished, so pingDoneCount can
                                    // reach pingTotal.
                                    if (TextUtils.isEmpty(currentObj.getString("ip"))) {
                                        pingXianLuDone(callBack);
                                        return;
                                    }
                                    Process process = execPing(currentObj.getString("ip"));
                                    InputStream pingIn = process.getInputStream();
                                    BufferedReader br = new BufferedReader(new InputStreamReader(pingIn));
                                    StringBuffer sb = new StringBuffer();
                                    String input;
                                    while ((input = br.readLine()) != null) {
                                        if (input.indexOf("ms") > 0) {
                                            sb.append(input);
                                            break;
                                        }
                                    }
                                    String str = sb.toString();
                                    if (str.contains("=")) {
                                        int index = str.lastIndexOf("=");
                                        str = str.substring(index + 1, str.length()).replace(" ms", "");
                                    } else {
                                        int randInt = new Random().nextInt(80);
                                        str = String.valueOf(200 + randInt);
                                    }
                                    // The process is destroyed once the first reply line has been
                                    // read, so ping does not keep running.
                                    process.destroy();
                                    float tempFast = Float.parseFloat(str);
                                    // This locks the same monitor as the static synchronized
                                    // pingXianLuDone and pingIPDone, so a minimum update and a
                                    // completion count never interleave.
                                    synchronized (ILine.class) {
                                        if (fast < 0 || fast > tempFast) {
                                            fast = tempFast;
                                            pingJSON = currentObj;
                                        }
                                    }
                                    pingXianLuDone(callBack);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pingXianLuDone(callBack);
                                }
                            }
                        }).start();

                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Counts one finished line of pingXianLu; the last one reports the fastest time. */
    private static synchronized void pingXianLuDone(PingIdCallBack callBack) {
        // The increment comes before the check: with 3 lines, the third completion sees 3 ==
        // pingTotal and reports on its own worker thread.
        if (++pingDoneCount == pingTotal) {
            callBack.pingDone(fast);
        }
    }

    /**
     * Signals only that getFastIp has finished; the result has to be read from fastJSON and fast.
     */
    public interface PingCallBack {
        void pingDone();
    }

    /**
     * Holds the line with the smallest time in the pingXianLu round; it is null until one ping
     * produces a number.
     */
    private static JSONObject pingJSON = null;

    /**
     * 根据国家id 获取最快的线路
     *
     * @param callBack
     */
    public static void getFastIp(PingCallBack callBack) {
        try {
            //去获取线路文件
            String result = getXianluTxt();
            JSONObject obj = new JSONObject(result);
            String xlId = SPUtil.getString("global", "20");
            ILog.e(TAG, "global: " + xlId);
            JSONArray content = obj.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                JSONObject country = content.getJSONObject(i);
                if (country.getString("id").equals(xlId)) {
                    SPUtil.putString("key.xianluid", xlId);
                    SPUtil.putString("key.countryname", country.getString("name"));
                    JSONArray xlArray = country.getJSONArray("list");
                    if (xlArray.length() > 0) {
                        // Shared state is reset before the threads start; total must equal the
                        // number of threads so that pingIPDone fires exactly when the last one
                        // ends.
                        fast = -1;//用来存放ping的最快时间
                        fastJSON = null;
                        index = 0;//ping返回的数量
                        total = xlArray.length();
                        for (int j = 0; j < xlArray.length(); j++) {
                            final JSONObject line = xlArray.getJSONObject(j);
                            new Thread(new Runnable() {
                                public void run() {
                                    pingIP(line, callBack);
                                }
                            }).start();
                        }
                    } else
                        callBack.pingDone();
                    // Stops after the first matching country so that the fallback callback below
                    // does not also fire.
                    return;
                }
            }
            callBack.pingDone();
        } catch (Exception e) {
            callBack.pingDone();
        }
    }


    /**
     * Same parsing as pingXianLu, but the winner goes to fastJSON. Every path ends in pingIPDone,
     * so a call made outside getFastIp also advances index.
     */
    public static void pingIP(JSONObject obj, PingCallBack callBack) {
        try {
            if (TextUtils.isEmpty(obj.getString("ip"))) {
                pingIPDone(callBack);
                return;
            }
            Process process = execPing(obj.getString("ip"));
            InputStream pingIn = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(pingIn));
            StringBuffer sb = new StringBuffer();
            String input;
            while ((input = br.readLine()) != null) {
                if (input.indexOf("ms") > 0) {
                    sb.append(input);
                    break;
                }
            }
            String str = sb.toString();
            if (str.contains("=")) {
                int index = str.lastIndexOf("=");
                str = str.substring(index + 1, str.length()).replace(" ms", "");
            } else {
                int randInt = new Random().nextInt(80);
                str = String.valueOf(200 + randInt);
            }
            process.destroy();
            float tempFast = Float.parseFloat(str);
            // Locks the ILine.class monitor, the same one pingIPDone uses, so the minimum check
            // and update happen together.
            synchronized (ILine.class) {
                if (fast < 0 || fast > tempFast) {
                    fast = tempFast;
                    fastJSON = obj;
                }
            }
            pingIPDone(callBack);
        } catch (Exception e) {
            e.printStackTrace();
            pingIPDone(callBack);
        }
    }

    /** Counts one finished line of getFastIp; the last one calls back. */
    private static synchronized void pingIPDone(PingCallBack callBack) {
        // With total 4, the fourth finished pingIP sees index 4 and calls back on that worker
        // thread.
        if (++index == total) {
            //回调结果
            callBack.pingDone();
        }
    }


    /**
     * Builds a weighted pool from xianLuCAvailableList. A line with iptype 1 and weight "3" is
     * added three times, and other lines once, so that line is three times as likely as an
     * unweighted one. One entry is then drawn uniformly; an empty pool makes nextInt throw.
     */
    public static void weightDone(PingCheckCallBack callBack) {
        Random random = new Random();
        for (int i = 0; i < xianLuCAvailableList.size(); i++) {
            XianLu xianLu = xianLuCAvailableList.get(i);
            String weight = xianLu.getWeight();
            ILog.e(TAG, "weight: " + weight);
            if (xianLu.getIptype() == 1) {
                int w = Integer.parseInt(weight);
                for (int j = 0; j < w; j++) {
                    xianLuWeightList.add(xianLu);
                }
            } else {
                xianLuWeightList.add(xianLu);
            }
        }
        writeData("xianLuWeightList.size(): " + xianLuWeightList.size()
                + "-------------------------------------------------------");
        ILog.e(TAG, "xianLuWeightList.size(): " + xianLuWeightList.size());
        int randIndex = random.nextInt(xianLuWeightList.size());
        callBack.pingCheckDone(xianLuWeightList.get(randIndex));
    }

    //生产生态包log文件开始--------------------------------------------------

    public static void writeData(String text) {
    }

    /**
     * 将字符串写入到文本文件中
     */
    private static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        // filePath and fileName are joined directly, so filePath needs a trailing separator:
        // "logs/" + "a.txt" gives "logs/a.txt".
        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                // This is reached when makeFilePath could not create the file, for example because
                // mkdir makes only one level; mkdirs creates every missing parent.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes the write an append, and "rw" mode keeps the
            // existing content.
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    // 生成文件
    private static File makeFilePath(String filePath, String fileName) {
        File file = null;
        // Creates at most the last folder level; if that fails, createNewFile below throws and the
        // error is only printed.
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // 生成文件夹
    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir returns false instead of throwing when the parent is missing, so failure
                // here is silent.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

}
