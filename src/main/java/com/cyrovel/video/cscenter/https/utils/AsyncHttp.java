/*
 * Runs one HTTP POST off the main thread and reports the result to an AsyncHttpInterface. exec
 * first checks connectivity through ChatInit's context and then the URL model, and only then
 * starts an AsyncTask. Its background step posts the params string; its completion step maps the
 * result: empty to an error, the markers "timeout" and "urlexception" to fixed error messages,
 * anything else to requestSuccess. setParams must be called before exec, since the task reads that
 * field when it runs.
 */
package com.cyrovel.video.cscenter.https.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyrovel.video.cscenter.ChatInit;
import com.cyrovel.video.model.URLModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AsyncHttp {
    /**
     * Defaults to empty, so exec without setParams posts an empty body.
     */
    private String params = "";
    private AsyncHttpInterface taskInterface;
    private URLModel model;
    public AsyncHttp(URLModel model,AsyncHttpInterface taskInterface){
        this.model = model;
        this.taskInterface = taskInterface;
    }

    public interface AsyncHttpInterface {
        void requestSuccess(String result);
        void requestError(String error);
        void netError();
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Returns the whole reply body with its line breaks dropped, or a marker: "timeout" on a
     * socket timeout, "urlexception" on a bad URL, and empty on any other error, including an
     * error status where getInputStream throws.
     */
    private String post(String jsonData) {
        String reVal = "";
        try {
            URL httpUrl = new URL(model.getUrl());
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            // add request header
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content_Length", "" + params.getBytes().length);
            // The model's timeout is in seconds; e.g. 15 gives 15000 ms for both connect and read.
            connection.setConnectTimeout(model.getTimeout() * 1000);
            connection.setReadTimeout(model.getTimeout() * 1000);
            connection.connect();
            // send post request
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            // The body is written as the UTF-8 bytes of the given string.
            output.write(jsonData.getBytes("utf-8"));
            output.flush();
            output.close();
            // read response
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer buffer = new StringBuffer("");
            String strline = "";
            while ((strline = reader.readLine()) != null) {
                buffer.append(new String(strline.getBytes(), "utf-8"));
            }
            reVal = buffer.toString();
            reader.close();
            connection.disconnect();
        } catch (Exception err) {
            err.printStackTrace();
            if (err instanceof SocketTimeoutException) {
                reVal = "timeout";
            } else if (err instanceof MalformedURLException) {
                reVal = "urlexception";
            } else {
                reVal = "";
            }
        }
        return reVal;
    }

    public void exec() {
        // A null context counts as no network, and netError is called without a request.
        if (!isNetWorkConnected(ChatInit.getContext())) {
            taskInterface.netError();
        } else {
            if (model == null) {
                taskInterface.requestError("请求地址为不存在");
            } else if (model.getUrl().equals("")) {
                taskInterface.requestError("请求地址为空");
            } else {
                MyRequestTask task = new MyRequestTask();
                task.execute();
            }
        }
    }

    public class MyRequestTask extends AsyncTask<Void, Void, String> {

        public MyRequestTask() {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Empty covers both an empty reply and a failed post that was neither a timeout nor a
            // bad URL.
            if (TextUtils.isEmpty(result)) {
                super.cancel(true);
                taskInterface.requestError("");
                return;
            } else {
                if (result.equals("timeout")) {
                    taskInterface.requestError("请求超时");
                } else if (result.equals("urlexception")) {
                    taskInterface.requestError("接口路径错误");
                } else {
                    taskInterface.requestSuccess(result);
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Reads the outer params field rather than the varargs, because execute() is called
            // with no arguments.
            return post(AsyncHttp.this.params);
        }
    }

    /**
     * A null context or no active network gives false; otherwise the network's isAvailable flag
     * decides.
     */
    private boolean isNetWorkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
