// Part of the stand-in for the app's API server (see StubServer).
package com.cyrovel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The customer-service chat of the stub API server. Unlike the app's other modules, the chat modules
 * (send, upload, receive, close) speak plain JSON. A test plays the agent with {@link #agentSays}.
 */
public class ChatApi {

    private final StubServer server;
    private final Map<String, JSONObject> chats = new LinkedHashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private boolean refuseSends;

    private ChatApi(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        ChatApi chat = s.attach(ChatApi.class, new ChatApi(s));
        chat.endpoint("send", chat::send);
        chat.endpoint("upload", chat::upload);
        chat.endpoint("receive", chat::receive);
        chat.endpoint("close", chat::close);
    }

    private void endpoint(String name, StubServer.Module m) {
        server.table(name, new JSONObject(Map.of("url", server.url(name + ".php"), "timeout", 10,
                "refreshtime", 60, "maxretry", 1, "intervaltime", 1)));
        server.raw(name + ".php", ex -> {
            JSONObject reply;
            synchronized (this) {
                reply = m.handle(new JSONObject(StubServer.body(ex)));
            }
            StubServer.send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        });
    }

    /** Posts the agent's reply in a chat: msgtype 1 is text, 2 an image url. */
    public synchronized JSONObject agentSays(String chartid, int msgtype, String msg) throws Exception {
        return addLog(chats.get(chartid), msgtype, msg, 0);
    }

    /** A chat as the server holds it: userid, kfname, closed and its logs. */
    public synchronized JSONObject chat(String chartid) throws Exception {
        JSONObject chat = new JSONObject(chats.get(chartid).toString());
        JSONArray own = new JSONArray();
        for (JSONObject log : logs) {
            if (log.getString("chartid").equals(chartid)) own.put(log);
        }
        return chat.put("logs", own);
    }

    /** While set, every send is answered with a failure. */
    public synchronized void refuseSends(boolean refuse) {
        refuseSends = refuse;
    }

    private JSONObject send(JSONObject req) throws Exception {
        if (refuseSends) return StubServer.fail("The service is busy");
        String chartid = req.optString("chartid");
        JSONObject chat = chats.get(chartid);
        if ("0".equals(chartid)) {
            chartid = String.valueOf(chats.size() + 1);
            chat = new JSONObject().put("chartid", chartid).put("userid", req.optString("userid"))
                    .put("kfname", "Agent " + chartid).put("closed", false);
            chats.put(chartid, chat);
        } else if (chat == null || chat.getBoolean("closed")) {
            return StubServer.fail("No such chat");
        }
        int msgtype = req.optInt("msgtype", 1);
        String msg = req.optString("msg");
        try {
            msg = URLDecoder.decode(msg, "UTF-8");
        } catch (IllegalArgumentException e) {
            // a resent message comes as plain text
        }
        String logid = addLog(chat, msgtype, msg, 1).getString("id");
        return StubServer.ok().put("logid", logid).put("chartid", chartid).put("kfname", chat.getString("kfname"));
    }

    private JSONObject upload(JSONObject req) throws Exception {
        JSONObject log = find(req.optString("logid"));
        String data = req.optString("data");
        int comma = data.indexOf(',');
        if (log == null || !log.getString("chartid").equals(req.optString("chartid"))
                || !data.startsWith("data:") || comma < 0) {
            return StubServer.fail("Upload refused");
        }
        String type = data.substring(5, comma).replace(";base64", "");
        byte[] image = Base64.getMimeDecoder().decode(data.substring(comma + 1));
        String path = "chatimg/" + log.getString("id");
        server.raw(path, ex -> StubServer.send(ex, 200, image, type));
        log.put("msg", server.url(path));
        return StubServer.ok().put("url", server.url(path));
    }

    /** The user's logs after logid, newest first: the agent's (mark 0) and the user's own (mark 1). */
    private JSONObject receive(JSONObject req) throws Exception {
        long after = Long.parseLong(req.optString("logid", "0"));
        JSONArray charts = new JSONArray();
        for (int i = logs.size() - 1; i >= 0 && Long.parseLong(logs.get(i).getString("id")) > after; i--) {
            JSONObject log = logs.get(i);
            if (chats.get(log.getString("chartid")).getString("userid")
                    .equals(req.optString("userid"))) {
                charts.put(log);
            }
        }
        return StubServer.ok().put("charts", charts);
    }

    private JSONObject close(JSONObject req) throws Exception {
        JSONObject chat = chats.get(req.optString("chartid"));
        if (chat == null) return StubServer.fail("No such chat");
        chat.put("closed", true);
        return StubServer.ok();
    }

    private JSONObject addLog(JSONObject chat, int msgtype, String msg, int mark) throws Exception {
        JSONObject log = new JSONObject().put("id", String.valueOf(logs.size() + 1))
                .put("chartid", chat.getString("chartid")).put("msgtype", msgtype).put("msg", msg)
                .put("mark", String.valueOf(mark))
                .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        logs.add(log);
        return log;
    }

    private JSONObject find(String id) throws Exception {
        for (JSONObject log : logs) {
            if (log.getString("id").equals(id)) return log;
        }
        return null;
    }
}
