/*
 * Stand-in for the app's own API server, which can't be had: a small working server on this machine
 * that speaks the app's protocol (request and reply bodies are RC4 with R.string.key, then Base64; JSON
 * inside) and keeps its state in memory. Run it alone with `StubServer [port]`; tests start it in-process.
 */
package com.cyrovel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public interface Module {
        JSONObject handle(JSONObject request) throws Exception;
    }

    public interface Raw {
        void handle(HttpExchange exchange) throws Exception;
    }

    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    private final String key;
    private final HttpServer http;
    private final Map<String, Module> modules = new ConcurrentHashMap<>();
    private final Map<String, Raw> raws = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> table = new LinkedHashMap<>();
    private final Map<Class<?>, Object> parts = new ConcurrentHashMap<>();
    private final Map<String, Integer> asked = new ConcurrentHashMap<>();

    public StubServer(int port, String rc4Key) throws IOException {
        key = rc4Key;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        module("geturl", this::geturl);
        AccountApi.register(this);
        HomeApi.register(this);
        PayApi.register(this);
        ConfigApi.register(this);
        ChatApi.register(this);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + "/" + path;
    }

    /** An encrypted module of the app's protocol at /<key>.php, listed in the module table. */
    public synchronized void module(String name, Module m) {
        modules.put(name, m);
        table.put(name, new JSONObject(Map.of("url", url(name + ".php"), "timeout", 10,
                "refreshtime", 60, "maxretry", 1, "intervaltime", 1)));
    }

    /** Any other request, at /<path>. */
    public void raw(String path, Raw r) {
        raws.put(path, r);
    }

    public synchronized JSONObject tableEntry(String name) {
        return table.get(name);
    }

    public synchronized void table(String name, JSONObject entry) {
        table.put(name, entry);
    }

    /** How many requests a module (as "<key>.php") has had. */
    public int asked(String path) {
        return asked.getOrDefault(path, 0);
    }

    public <T> T attach(Class<T> type, T part) {
        parts.put(type, part);
        return part;
    }

    public <T> T get(Class<T> type) {
        return type.cast(parts.get(type));
    }

    /** The user a request speaks for: by its session, else by its userid. */
    public JSONObject userFor(JSONObject req) {
        String session = req.optString("sessionid", req.optString("session"));
        String id = sessions.getOrDefault(session, req.optString("userid"));
        return users.get(id);
    }

    public static JSONObject ok() {
        try {
            return new JSONObject().put("status", 200);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject fail(String text) {
        try {
            return new JSONObject().put("status", 400)
                    .put("msg", new JSONObject().put("US", text).put("CN", text).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JSONObject geturl(JSONObject req) throws Exception {
        String content = new JSONObject(table).toString();
        String md5 = md5(content);
        JSONObject reply = ok().put("md5", md5);
        if (md5.equals(req.optString("md5"))) {
            return reply.put("up", 0);
        }
        return reply.put("up", 1).put("content", content);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            Raw raw = raws.get(path);
            Module m = modules.get(path.replaceFirst("\\.php$", ""));
            if (raw != null) {
                raw.handle(ex);
            } else if (m != null) {
                asked.merge(path, 1, Integer::sum);
                byte[] request = crypt(Base64.getMimeDecoder().decode(body(ex).trim()));
                JSONObject reply = m.handle(new JSONObject(new String(request, StandardCharsets.UTF_8)));
                send(ex, 200, Base64.getEncoder().encode(crypt(reply.toString().getBytes(StandardCharsets.UTF_8))),
                        "text/plain");
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    /** RC4 with the app's key, both ways. */
    private byte[] crypt(byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    public static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void send(HttpExchange ex, int code, byte[] body, String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** R.string.key as the app's res/values/strings.xml gives it. */
    public static String appKey() throws IOException {
        File strings = new File("src/main/res/values/strings.xml");
        Matcher m = Pattern.compile("<string name=\"key\">([^<]*)</string>")
                .matcher(new String(Files.readAllBytes(strings.toPath()), StandardCharsets.UTF_8));
        if (!m.find()) throw new IOException("no R.string.key in " + strings);
        return m.group(1);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, appKey());
        server.start();
        System.out.println("Stub API server: " + server.url("geturl.php"));
    }
}
