/*
 * Compares the language pack md5 in the reply with the stored key.langmd5; when they differ it
 * downloads the pack from the reply's url to lang.zip in the cache directory, passes it to
 * Util.unzip and deletes it. The callback then gets true only when the stored md5 matches the
 * reply, and request and network failures go to requestFailed.
 */
package com.cyrovel.video.http.lang;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class ILang extends AbsModule {

    private LangCallBack callBack;

    public ILang(LangCallBack callBack) {
        this.callBack = callBack;
        super.init("lang");
    }

    @Override
    public void doneSuccess(String content) {
        try {
            JSONObject jobj = new JSONObject(content);
            String md5 = jobj.getString("md5");
            if (!md5.equals(SPUtil.getString("key.langmd5"))) {
                File zip = new File(GTCInit.getContext().getCacheDir(), "lang.zip");
                InputStream is = new URL(jobj.getString("url")).openStream();
                FileOutputStream fos = new FileOutputStream(zip);
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read reports no more bytes.
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.close();
                is.close();
                Util.unzip(zip.getPath(), "lang", "key.langmd5", md5);
                zip.delete();
            }
            // The stored value is read again after the download step, so true needs key.langmd5 to
            // equal md5 by then; when the hashes already matched, nothing is downloaded and true
            // is reported.
            callBack.langResult(md5.equals(SPUtil.getString("key.langmd5")));
        } catch (Exception e) {
            e.printStackTrace();
            callBack.langResult(false);
        }
    }

    @Override
    public void doneFailed(String content) {
        callBack.requestFailed(content);
    }

    @Override
    public void networkError() {
        callBack.requestFailed(GTCLang.getString("lan_b18"));
    }
}
