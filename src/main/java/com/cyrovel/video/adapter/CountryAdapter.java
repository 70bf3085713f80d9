/*
 * Feeds a list of server lines into rows that show a translated name and description, a selection
 * mark and a signal icon. getView highlights the row whose id equals the saved "key.xianluid"
 * value, or the checkBac row when that value is empty. It then picks one of three signal icons
 * from the item's net type and leaves a loading animation spinning while the net type fits no
 * range. SetPing measures every item on one background thread. beginPing instead hands each item
 * to a pooled TaskPing, which first checks the TCP hosts and then pings. Each path stores the
 * item's smallest ping time through setNetType and asks the UI thread to redraw.
 */
package com.cyrovel.video.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.model.CountryModel;
import com.cyrovel.video.utils.SPUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryAdapter extends BaseAdapter {

    /**
     * The same item objects are read by getView on the UI thread and written by the ping code on
     * background threads.
     */
    private List<CountryModel.ContentBeanX> data;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Row to highlight while no line id is saved; starts at 0 so the first row is highlighted, and
     * is changed through setCheckBac.
     */
    private int checkBac = 0; //默认第一行背景选中
    /**
     * Static, so one pair is shared by every instance; the outer initPing resets index to 0 and
     * total to the host count for each item it measures.
     */
    public static int index = 0, total;//Ping 完成的进度

    public CountryAdapter(List<CountryModel.ContentBeanX> data, Activity context) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public CountryModel.ContentBeanX getItem(int position) {
        // Returns null only when the list is null; otherwise position must be within the list.
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CountryHolder holder = null;
        // Inflates once per new row and keeps its child views in a CountryHolder tag, so recycled
        // rows only rebind.
        if (convertView == null) {
            holder = new CountryHolder();
            convertView = inflater.inflate(R.layout.lv_item_country, null);
            holder.iv_left = convertView.findViewById(R.id.iv_left);
            holder.iv_right = convertView.findViewById(R.id.iv_right);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_des = convertView.findViewById(R.id.tv_des);
            holder.rl_bac = convertView.findViewById(R.id.rl_bac);
            holder.iv_net = convertView.findViewById(R.id.iv_net);
            convertView.setTag(holder);
        } else {
            holder = (CountryHolder) convertView.getTag();
        }
        final CountryModel.ContentBeanX contentBeanX = data.get(position);
        holder.tv_name.setText(GTCLang.getValWithLanguage(contentBeanX.getName()));  //设置节点名称
        holder.tv_des.setText("[" + GTCLang.getValWithLanguage(contentBeanX.getContent()) + "]"); //设置节点内容
        // Resets the mark first because a recycled row may still show another item's checked icon.
        holder.iv_left.setImageResource(R.drawable.ic_country_no);
        // equals is called on this value below, so it is expected to be non-null; an empty value
        // means no line is saved.
        String keyxianluid = SPUtil.getString("key.xianluid");
        //已保存的线路标记为选中
        if (contentBeanX.getId().equals(keyxianluid)) {
            // Flags the model object itself as selected, not only the row's icon.
            contentBeanX.setIsSelector(true);
            holder.iv_left.setImageResource(R.drawable.ic_country_yes);
        }
        // With no saved line the highlight follows checkBac; once a line is saved only the id
        // match counts and checkBac has no effect.
        if (keyxianluid.equals("")) {
            if (checkBac == position) {
                //选中 checkBac 对应的行
                holder.rl_bac.setVisibility(View.VISIBLE);
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.country_text));
                holder.iv_right.setVisibility(View.INVISIBLE);
                holder.iv_left.setImageResource(R.drawable.ic_country_yes);
            } else {
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
                holder.rl_bac.setVisibility(View.INVISIBLE);
                holder.iv_right.setVisibility(View.INVISIBLE);
                holder.iv_left.setImageResource(R.drawable.ic_country_no);

            }
        } else {
            if (keyxianluid.equals(contentBeanX.getId())) {
                holder.rl_bac.setVisibility(View.VISIBLE);
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.country_text));
                holder.iv_right.setVisibility(View.INVISIBLE);
                holder.iv_left.setImageResource(R.drawable.ic_country_yes);
            } else {
                holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
                holder.rl_bac.setVisibility(View.INVISIBLE);
                holder.iv_right.setVisibility(View.INVISIBLE);
                holder.iv_left.setImageResource(R.drawable.ic_country_no);

            }
        }
        // A new animation is started on every bind and is cancelled below only when the net type
        // falls in one of the three ranges.
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        animation.setInterpolator(new LinearInterpolator());//设置插值器 匀速
        //显示检测动画
        holder.iv_net.startAnimation(animation);
        //检测完成显示 wifi 状态
        int netNum = (int) (data.get(position).getNetType());
        // Ranges: 150 or less (except -1) gives ic_wifi_1, 151 to 249 gives ic_wifi_2, 250 and up
        // gives ic_wifi_3; the random 200 to 279 fallback lands in the second or third range.
        if (netNum <= 150 && netNum != -1) {
            //设置一格显示 wifi 的圖標
            holder.iv_net.setImageResource(R.drawable.ic_wifi_1);
            //停止动画
            holder.iv_net.clearAnimation();
            animation.cancel();
        } else if (netNum > 150 && netNum < 250) {
            //设置二格显示 wifi 的圖標
            holder.iv_net.setImageResource(R.drawable.ic_wifi_2);
            animation.cancel();
            holder.iv_net.clearAnimation();
        } else if (netNum >= 250) {
            //设置三格显示 wifi 的圖標
            holder.iv_net.setImageResource(R.drawable.ic_wifi_3);
            animation.cancel();
            holder.iv_net.clearAnimation();
        }


        return convertView;
    }

    /**
     * Moves the default highlight and redraws; the change is visible only while no line id is
     * saved.
     */
    public void setCheckBac(int position) {
        checkBac = position;
        notifyDataSetChanged();
    }

    /**
     * Builds the argument array for the system ping binary: one packet (-c 1), a 4 second deadline
     * (-w 4) and a 24-byte payload (-s 24). A host beginning with '-' is rejected so it cannot be
     * parsed as an option, and exec with an array starts no shell.
     */
    private static String[] pingCommand(String ip) {
        if (ip.startsWith("-")) {
            throw new IllegalArgumentException("Invalid host: " + ip);
        }
        return new String[]{"/system/bin/ping", "-c", "1", "-w", "4", "-s", "24", ip};
    }

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    private class CountryHolder {
        private TextView tv_name, tv_des;
        private ImageView iv_left, iv_right, iv_net;
        private FrameLayout rl_bac;

    }

    //普通的多线程
    public void SetPing() {

        // Measures the items one after another on a single new thread, so an item's hosts are
        // pinged only after the previous item finishes; position lets initPing write the result
        // back into data.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //这里开始Ping
                for (int i = 0; i < data.size(); i++) {
                    final int position = i;
                    initPing(data.get(position).getList(), position);

                }
            }
        }).start();
    }

    //使用线程池执行pingTest
    public void beginPing() {
        // Each item gets its own TaskPing, so items are probed in parallel; the returned Futures
        // are not kept, so results arrive only through the mutated items and the redraw.
        final ExecutorService executorService = Executors.newCachedThreadPool();
        for (int i = 0; i < data.size(); i++) {
            CountryModel.ContentBeanX content = data.get(i);
            if (!executorService.isShutdown()) {
                executorService.submit(new TaskPing(content, i));
            } else {
                executorService.shutdown();
            }


        }
    }

    /**
     * Probes one item: connect tries each host over TCP, then initPing measures ping times; call
     * returns the same item object it was given.
     */
    class TaskPing implements Callable<CountryModel.ContentBeanX> {
        private final CountryModel.ContentBeanX contentBeanX;
        private final int position;
        /**
         * pongIndex counts hosts already tried, whether they succeeded or failed, and pongTotal is
         * the number of hosts in the list.
         */
        int pongIndex = 0, pongTotal = 0;

        public TaskPing(CountryModel.ContentBeanX contentBeanX, final int position) {
            this.contentBeanX = contentBeanX;
            this.position = position;
        }


        @Override
        public CountryModel.ContentBeanX call() throws Exception {
            return connect(contentBeanX);
        }

        /**
         * For each host object it reads "ip" and "port2", connects, sends a short message and
         * marks the item enabled when a host replies exactly "pong". A failing host is still
         * counted, so it does not stop the ping step.
         */
        public CountryModel.ContentBeanX connect(CountryModel.ContentBeanX contentBeanX) {

            String list = contentBeanX.getList();
            String ip, port;
            try {
                JSONArray json = new JSONArray(list);
                pongIndex = 0;
                pongTotal = json.length();
                Socket socket = null;
                for (int i = 0; i < json.length(); i++) {
                    JSONObject js = json.getJSONObject(i);
                    ip = js.getString("ip");
                    port = js.getString("port2");
                    // The 2000 ms limit is applied with setSoTimeout after connecting, so it
                    // bounds the read below.
                    int TIMEOUT_MS = 2000;
                    try {
                        socket = new Socket(ip, Integer.parseInt(port));
                        socket.setSoTimeout(TIMEOUT_MS);
                        //发送一个消息
                        if (socket.isConnected()) {
                            OutputStream outputStream = socket.getOutputStream();
                            // The message is "ping", then the current milliseconds, then "1"; for
                            // example a time of 12345 gives "ping123451".
                            String mid = System.currentTimeMillis() + "";
                            String sendSB = "ping" + mid + "1";
                            byte[] sb = sendSB.getBytes();
                            outputStream.write(sb);
                            outputStream.flush();
                            //读取返回是内容
                            InputStream inputStream = socket.getInputStream();
                            DataInputStream dis = new DataInputStream(inputStream);
                            byte[] messageByte = new byte[1024];
                            // One read of up to 1024 bytes; at end of stream read returns -1, the
                            // String constructor then throws, and the catch below counts that host
                            // as tried.
                            int length = dis.read(messageByte);
                            //最后返回的数据
                            String serverResultStr = new String(messageByte, 0, length, "UTF-8");
                            // The match is exact, so a reply such as "pong" followed by a newline
                            // does not enable the item.
                            if (serverResultStr.equals("pong")) {
                                outputStream.close();
                                socket.close();
                                contentBeanX.setEnabled(true);
                            } else {
                                outputStream.close();
                                socket.close();
                            }


                        }
                        //连接完处理逻辑
                        pongIndex++;

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failed hosts are counted too, so the count can still reach pongTotal.
                        pongIndex++;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For example, with 3 hosts of which 1 refuses the connection the count is 3 of 3 and
            // pinging runs. An entry that is not a JSON object ends the loop through the outer
            // catch and leaves the count short, so pinging is skipped.
            if (pongIndex == pongTotal) {
                initPing(contentBeanX, list);
            }
            return contentBeanX;
        }

        /**
         * Runs the same measurement as the outer initPing but with local counters instead of the
         * static index and total, so parallel tasks do not share progress.
         */
        private void initPing(final CountryModel.ContentBeanX contentBeanX, String list) {

            try {
                JSONArray json = new JSONArray(list);
                if (json.length() > 0) {
                    int total = json.length();
                    int curr = 0;
                    // Holds the smallest time seen so far, with -1 meaning none yet.
                    float max = -1.0f;
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject js = json.getJSONObject(i);
                        try {
                            Process process = null;
                            String ip = js.getString("ip");
                            if (TextUtils.isEmpty(ip)) {
                                // An empty ip ends the whole item here, so it keeps its earlier
                                // net type and no redraw is requested.
                                return;
                            }
                            String[] ping = pingCommand(ip);
                            process = Runtime
                                    .getRuntime()
                                    .exec(ping);
                            InputStream stdin = process.getInputStream();
                            final BufferedReader stdOut = new BufferedReader(new InputStreamReader(
                                    stdin));
                            String line;


                            StringBuffer sb = new StringBuffer();
                            while ((line = stdOut.readLine()) != null) {
                                // Stops at the first line with "ms" after position 0, such as a
                                // reply line ending "ttl=57 time=42.7 ms".
                                int pos = line.indexOf("ms");
                                if (pos > 0) {
                                    sb.append(line);
                                    break;
                                }
                            }
                            // The process is destroyed once a line is found, so remaining output
                            // is not waited for.
                            process.destroy();
                            String result = sb.toString();
                            float aFloat;
                            // Without '=', as in a loss summary ending "time 0ms", the value is a
                            // random 200 to 279 (nextInt(80) gives 0 to 79).
                            if (result.contains("=")) {
                                // Trace: the text after the last '=' is "42.7 ms", " ms" is
                                // removed, and "42.7" parses to 42.7f.
                                int startIndex = result.lastIndexOf("=") + 1;
                                int endIndex = result.length();
                                String substring = result.substring(startIndex, endIndex);
                                substring = substring.replace(" ms", "");
                                aFloat = Float.parseFloat(substring);//求出来的 Ping
                            } else {
                                //Ping 不存在的话生成一个随机数字
                                aFloat = new Random().nextInt(80) + 200;
                            }
                            // Only hosts that produced a value are counted; if parsing throws,
                            // curr stays below total and no net type is stored for this item.
                            curr++;
                            //取最小的 Ping
                            if (max < 0 || max > aFloat) {
                                max = aFloat;
                            }
                            if (curr == total) {
                                contentBeanX.setNetType(max);
                                // notifyDataSetChanged has to run on the UI thread, so it is
                                // posted through the Activity.
                                context.runOnUiThread(() -> notifyDataSetChanged());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Used by SetPing: it pings and parses each host like TaskPing.initPing, tracks progress in
     * the static index and total, and writes the smallest time to data.get(position).
     */
    private void initPing(String list, final int position) {
        try {
            JSONArray json = new JSONArray(list);
            if (json.length() > 0) {


                float min = -1.0f;
                // Progress is reset for each item, so index and total always describe the item
                // being measured.
                index = 0;
                total = json.length();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject js = json.getJSONObject(i);
                    try {
                        Process process = null;
                        String ip = js.getString("ip");
                        if (TextUtils.isEmpty(ip)) {
                            index++;
                            // An empty ip counts one host and then abandons the rest of this
                            // item's hosts without storing a net type.
                            return;
                        }
                        String[] ping = pingCommand(ip);
                        process = Runtime
                                .getRuntime()
                                .exec(ping);
                        InputStream stdin = process.getInputStream();
                        final BufferedReader stdOut = new BufferedReader(new InputStreamReader(
                                stdin));
                        String line;
                        StringBuffer sb = new StringBuffer();
                        while ((line = stdOut.readLine()) != null) {
                            int pos = line.indexOf("ms");
                            if (pos > 0) {
                                sb.append(line);
                                break;
                            }
                        }
                        process.destroy();
                        String result = sb.toString();
                        float aFloat;
                        if (result.contains("=")) {
                            int startIndex = result.lastIndexOf("=") + 1;
                            int endIndex = result.length();
                            String substring = result.substring(startIndex, endIndex);
                            substring = substring.replace(" ms", "");
                            aFloat = Float.parseFloat(substring);//求出来的 Ping
                        } else {
                            //Ping 不存在的话生成一个随机数字
                            aFloat = new Random().nextInt(80) + 200;
                        }
                        index++;
                        // The first measured value seeds min so the comparison below has something
                        // to compare against.
                        if (min < 0) {
                            //开始赋值
                            min = aFloat;
                        }
//                        取最小的 Ping
                        if (min > aFloat) {
                            //取出最小的的 Ping
                            min = aFloat;
                        }

                        // Stores and redraws only when every host was counted; a host whose
                        // parsing threw keeps index below total.
                        if (index == total) {
                            data.get(position).setNetType(min);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


}
