/*
 * Keeps a local copy of route data in step with the server by comparing MD5 values. The
 * constructor sends the stored MD5 as the "md5" parameter of the "route" request. When doneSuccess
 * gets a reply whose md5 differs from the stored one, a background thread downloads the zip at the
 * reply's url and unpacks it into the route folder under the app's files directory. The new MD5 is
 * saved only after the whole archive has been read without an IOException, so an interrupted
 * download keeps the old value.
 */
package com.cyrovel.video.http.route;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.URLParams;
import com.cyrovel.video.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class IRoute extends AbsModule {
    public IRoute() {
        URLParams[] params = new URLParams[1];
        URLParams param = new URLParams();
        param.setKey("md5");
        // Sends the MD5 of the last fully unpacked archive, read from the same key that
        // downloadRoute writes.
        param.setValue(SPUtil.getString("key.routemd5"));
        params[0] = param;
        super.init("route", params);
    }

    @Override
    public void doneSuccess(String content) {
        try {
            JSONObject jobj = new JSONObject(content);
            final String lastMD5 = SPUtil.getString("key.routemd5");
            final String currentMD5 = jobj.getString("md5");
            // Equal values mean the local files already match; a reply missing md5 or url throws
            // and ends in the catch, so nothing is downloaded.
            if (!lastMD5.equals(currentMD5)) {
                final String url = jobj.getString("url");
                // Network and file I/O run on a new thread, not on the thread that delivered the
                // reply.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadRoute(url, currentMD5);
                    }
                }).start();
            }
        } catch (Exception e) {

        }

    }

    private void downloadRoute(String url, String md5) {
        int BUFFER = 1024;
        try {
            URL url1 = new URL(url);
            URLConnection conn = url1.openConnection();
            InputStream inputStream = conn.getInputStream();
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry ze;
            File routeFile = new File(GTCInit.getContext().getFilesDir() + "/route/");
            if (!routeFile.exists()) {
                routeFile.mkdir();
            }
            while ((ze = zipInputStream.getNextEntry()) != null) {
                if (!ze.isDirectory()) {
                    // Entry names can include folders, e.g. "a/b.json" becomes route/a/b.json; a
                    // name like "../x" resolves outside that folder and is skipped below.
                    String tempFileName = routeFile + "/" + ze.getName();
                    File tempFile = new File(tempFileName);
                    // skip entries that would be written outside the route directory
                    if (!tempFile.getCanonicalPath().startsWith(routeFile.getCanonicalPath() + File.separator)) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    // Creates any folders named in the entry path, since directory entries
                    // themselves are skipped.
                    tempFile.getParentFile().mkdirs();
                    tempFile.createNewFile();
                    FileOutputStream os = new FileOutputStream(tempFile);
                    int len;
                    byte[] buffer = new byte[BUFFER];
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                    os.close();
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            SPUtil.putString("key.routemd5", md5);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doneFailed(String content) {

    }

    @Override
    public void networkError() {

    }
}
