// Part of the stand-in for the app's API server (see StubServer).
package com.cyrovel.stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The configuration endpoints: the language pack ("lang", a zip of langconfig.txt and lang_xx.txt,
 * first filled from the app's res/raw), the app update ("up", with an apk at update.apk) and the
 * route lists ("route", a zip of the files in routeFiles). Each zip is built in memory per request.
 */
public class ConfigApi {
    public final Map<String, String> langFiles = new LinkedHashMap<>();
    public final Map<String, String> routeFiles = new LinkedHashMap<>();
    /** The newest release's versionCode; apps older than mustBelow must update. */
    public int latestVersion = 1;
    public int mustBelow = 0;
    public String tips = "{\"US\":\"Bug fixes\",\"CN\":\"修复问题\"}";
    public byte[] apk = new byte[64 * 1024];

    ConfigApi() throws IOException {
        for (String name : new String[]{"langconfig", "lang_us", "lang_cn"}) {
            langFiles.put(name + ".txt", raw(name));
        }
        for (String name : new String[]{"cn", "global", "pass"}) {
            routeFiles.put(name + ".txt", raw(name));
        }
    }

    static void register(StubServer s) throws IOException {
        ConfigApi c = s.attach(ConfigApi.class, new ConfigApi());
        s.module("lang", req -> StubServer.ok().put("md5", md5(c.langFiles)).put("url", s.url("lang.zip")));
        s.raw("lang.zip", ex -> StubServer.send(ex, 200, zip(c.langFiles), "application/zip"));
        s.module("route", req -> StubServer.ok().put("md5", md5(c.routeFiles)).put("url", s.url("route.zip")));
        s.raw("route.zip", ex -> StubServer.send(ex, 200, zip(c.routeFiles), "application/zip"));
        s.module("up", req -> {
            int version = req.optInt("version");
            if (version >= c.latestVersion) {
                return StubServer.ok().put("up", 0);
            }
            return StubServer.ok().put("up", 1).put("must", version < c.mustBelow ? 1 : 0)
                    .put("content", c.tips).put("url", s.url("update.apk"));
        });
        s.raw("update.apk", ex -> StubServer.send(ex, 200, c.apk, "application/vnd.android.package-archive"));
    }

    private static String raw(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("src/main/res/raw", name + ".txt")), StandardCharsets.UTF_8);
    }

    private static synchronized String md5(Map<String, String> files) throws Exception {
        return StubServer.md5(new JSONObject(files).toString());
    }

    private static synchronized byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
