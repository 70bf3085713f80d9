/*
 * Loads the app's UI strings as a JSON object and serves them by key. The first time it runs, init
 * picks a language code by matching the device country against the language config and stores it
 * under key.lang, falling back to "US". setLang then reads that language's text, preferring a file
 * in the app's files/lang directory over the bundled raw resource, and parses it into jsLang.
 * getString returns the default until jsLang is set, or when a key is absent.
 */
package com.cyrovel.video;

import android.text.TextUtils;

import com.cyrovel.video.utils.SPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GTCLang {
    private static GTCLang instance = new GTCLang();
    /**
     * Null until setLang parses a non-empty text; a failed parse leaves the previous object in
     * place.
     */
    private JSONObject jsLang;

    public static GTCLang getInstance() {
        return instance;
    }

    public JSONObject getJsLang() {
        return jsLang;
    }


    public void init() {
        // Country matching runs only while no language is stored; later starts reuse the saved
        // choice.
        if (TextUtils.isEmpty(SPUtil.getString("key.lang"))){
            // The country code is matched as a substring. For example, "TW" matches an entry whose
            // includes is "CN,TW", and an empty country matches the first entry, since indexOf("")
            // is 0.
            String country = GTCInit.getContext().getResources().getConfiguration().locale.getCountry();
            try {
                String lang = getConfigTxt();
                // Without config text, init returns before setLang, so jsLang stays null and
                // getString yields defaults.
                if (TextUtils.isEmpty(lang)){
                    return;
                }
                JSONArray jsArray = new JSONArray(lang);
                // The first entry whose includes text contains the country wins, and the loop
                // stops there.
                for (int i = 0;i<jsArray.length();i++){
                    JSONObject langObj = jsArray.getJSONObject(i);
                    if(langObj.getString("includes").indexOf(country)>-1){
                        SPUtil.putString("key.lang",langObj.getString("langkey"));
                        break;
                    }
                }
                // Either no entry matched or the matching entry had an empty langkey, so "US" is
                // stored.
                if (TextUtils.isEmpty(SPUtil.getString("key.lang"))){
                    SPUtil.putString("key.lang","US");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        setLang(SPUtil.getString("key.lang"), null);
    }

    public void setLang(String lang,InitLangInterface initLangInterface) {
        // Codes are lowercased, so "US" reads lang_us.txt or the lang_us raw resource.
        String str = getLangTxt(lang.toLowerCase());

        // When a callback is given, it gets true only after a successful parse; empty text or a
        // parse error reports false.
        if (!TextUtils.isEmpty(str)) {
            try {
                jsLang = new JSONObject(str);
                if (initLangInterface!=null)initLangInterface.setLangResult(true);
            } catch (JSONException e) {
                if (initLangInterface!=null)initLangInterface.setLangResult(false);
                e.printStackTrace();
            }
        }else{
            if (initLangInterface!=null)initLangInterface.setLangResult(false);
        }
    }

    public String getLangTxt(String lang) {
        try {
            // A file under files/lang overrides the bundled resource for the same code.
            File file=new File(GTCInit.getContext().getFilesDir()+"/lang/lang_"+lang+".txt");
            if (file.exists()){
                FileInputStream fileInputStream=new FileInputStream(file);
                InputStreamReader inputStreamReader=new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                String line="";
                String str="";
                while ((line=bufferedReader.readLine())!=null){
                    // readLine strips line terminators, so each line gets "\n" back; any non-empty
                    // result ends with a newline.
                    str+=line+"\n";
                }
               fileInputStream.close();
                return str;
            }else{
                // When the file is missing, the text comes from the raw resource chosen by
                // langResId, which maps unknown codes to lang_us.
                InputStream inputStream=GTCInit.getContext().getResources().openRawResource(langResId(lang));
                InputStreamReader inputStreamReader=new InputStreamReader(inputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                String line="";
                String str="";
                while ((line= bufferedReader.readLine())!=null){
                    str+=line+"\n";
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
                return str;
            }

        } catch (Exception e) {
            // Read errors are logged and "" is returned, which setLang treats as failure.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the language config list with the same file-first, raw-resource-fallback order as
     * getLangTxt.
     */
    public String getConfigTxt() {
        try {
            File file=new File(GTCInit.getContext().getFilesDir()+"/lang/langconfig.txt");
            if (file.exists()){
                FileInputStream fileInputStream=new FileInputStream(file);
                InputStreamReader inputStreamReader=new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                String line="";
                String str="";
                while ((line=bufferedReader.readLine())!=null){
                    str+=line+"\n";
                }
                bufferedReader.close();
                inputStreamReader.close();
                fileInputStream.close();
                return str;
            }else{
                InputStream inputStream=GTCInit.getContext().getResources().openRawResource(R.raw.langconfig);
                InputStreamReader inputStreamReader=new InputStreamReader(inputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                String line="";
                String str="";
                while ((line= bufferedReader.readLine())!=null){
                    str+=line+"\n";
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
                return str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    /**
     * Returns defaultValue before any language is loaded and also when the key is missing, since
     * JSONObject.getString throws for absent keys.
     */
    public static String getString(String key, String defaultValue) {
        if (getInstance().getJsLang() == null) {
            return defaultValue;
        }
        try {
            return getInstance().getJsLang().getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Only "cn" and "us" have bundled resources; any other code, such as "jp", gets lang_us.
     */
    private static int langResId(String lang){
        switch (lang){
            case "cn":
                return R.raw.lang_cn;
            case "us":
                return R.raw.lang_us;
        }
        return R.raw.lang_us;
    }


    /**
     * 获取当前APP可以多语言的值
     */
    public static String getValWithLanguage(String json) {
        // Picks the entry for the stored language code from a JSON object keyed by codes. For
        // example, {"CN":"a","US":"b"} with key.lang "US" gives "b". A missing code falls back to
        // "CN", and bad JSON or a missing "CN" entry gives "".
        try {
            JSONObject object = new JSONObject(json);
            String lang = SPUtil.getString("key.lang", "CN");
            if (object.has(lang)) {
                return object.getString(lang);
            } else {
                return object.getString("CN");
            }
        } catch (JSONException e) {
            return "";
        }
    }
    /**
     * Receives setLang's outcome: true only when the language text parsed into jsLang.
     */
    public interface InitLangInterface {
        void setLangResult(boolean result);
    }
}
