// Part of the stand-in for the app's API server (see StubServer).
package com.cyrovel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The home screen's endpoints: the line list (as "line" and as a zip behind "linezip"), the white
 * list, the free-time claim, the heartbeat and the web pages; plus line servers on 127.0.0.1, named
 * in the line list: one answers the app's "ping<ms>1" probe with "pong", one hangs up without a reply.
 */
class HomeApi {
    private static ServerSocket lineServer;
    private static ServerSocket silentServer;
    private static int closedPort;

    static void register(StubServer s) {
        s.module("pingurl", req -> StubServer.ok()
                .put("list", new JSONArray().put(new JSONObject().put("url", s.url("")))));
        s.module("line", req -> lines(StubServer.ok()));
        s.module("linezip", req -> {
            String md5 = StubServer.md5(lines(new JSONObject()).toString());
            return StubServer.ok().put("url", s.url("line.zip")).put("global", "1").put("md5", md5);
        });
        s.raw("line.zip", ex -> StubServer.send(ex, 200, zip(), "application/zip"));
        s.module("getfree", req -> {
            JSONObject user = s.userFor(req);
            if (user == null) {
                return StubServer.fail("Please sign in again");
            }
            synchronized (user) {
                if ("1".equals(user.optString("receive"))) {
                    return StubServer.fail("Free time was already claimed").put("isok", 0);
                }
                user.put("receive", "1");
            }
            return StubServer.ok().put("isok", 1);
        });
        s.module("ping", req -> {
            String session = req.optString("sessionid");
            if (session.isEmpty() || s.sessions.containsKey(session)) {
                return StubServer.ok().put("close", 0);
            }
            return StubServer.ok().put("close", 1)
                    .put("msg", "Your account was signed in on another device");
        });
        for (String page : new String[]{"about", "kefu", "linedetail"}) {
            s.table(page, new JSONObject(Map.of("url", s.url(page + ".html"), "timeout", 10, "refreshtime", 60,
                    "maxretry", 1, "intervaltime", 1)));
            s.raw(page + ".html", ex -> StubServer.send(ex, 200,
                    ("<html><body><h1>" + page + "</h1></body></html>").getBytes(StandardCharsets.UTF_8),
                    "text/html"));
        }
    }

    /**
     * The line list: a country whose last line answers the probe (its first hangs up, its second is
     * down), and one whose only line is down.
     */
    private static JSONObject lines(JSONObject into) throws Exception {
        JSONArray content = new JSONArray()
                .put(country("1", "Hong Kong", "香港", "HK-", silentPort(), closedPort(), linePort()))
                .put(country("2", "Japan", "日本", "JP-", closedPort()));
        return into.put("content", content);
    }

    private static JSONObject country(String id, String us, String cn, String line, int... ports) throws Exception {
        JSONObject name = new JSONObject().put("US", us).put("CN", cn);
        JSONObject content = new JSONObject().put("US", "Video, music").put("CN", "视频、音乐");
        JSONArray list = new JSONArray();
        for (int i = 0; i < ports.length; i++) {
            list.put(new JSONObject().put("id", id + (i + 1)).put("name", line + (i + 1)).put("ip", "127.0.0.1")
                    .put("port2", String.valueOf(ports[i])).put("moreip", 0).put("main", "1").put("weight", "1"));
        }
        return new JSONObject().put("id", id).put("name", name.toString()).put("content", content.toString())
                .put("range", 1).put("list", list);
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("xianlu.txt"));
            zip.write(lines(new JSONObject()).toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A port on 127.0.0.1 where nothing listens. */
    private static synchronized int closedPort() throws IOException {
        if (closedPort == 0) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = socket.getLocalPort();
            }
        }
        return closedPort;
    }

    /** The answering line server's port; one server for the whole JVM, started on first use. */
    static synchronized int linePort() throws IOException {
        if (lineServer == null) {
            lineServer = lineServer(true);
        }
        return lineServer.getLocalPort();
    }

    /** A line server that reads the probe and closes the connection without a reply. */
    private static synchronized int silentPort() throws IOException {
        if (silentServer == null) {
            silentServer = lineServer(false);
        }
        return silentServer.getLocalPort();
    }

    private static ServerSocket lineServer(boolean pong) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket, pong)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "line-server");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    private static void answer(Socket socket, boolean pong) {
        try (Socket s = socket) {
            s.setSoTimeout(5000);
            byte[] buf = new byte[1024];
            InputStream in = s.getInputStream();
            int n = in.read(buf);
            if (pong && n > 0 && new String(buf, 0, n, StandardCharsets.UTF_8).startsWith("ping")) {
                OutputStream out = s.getOutputStream();
                out.write("pong".getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
