/*
 * Runs one encrypted POST on an AsyncTask and reports the outcome to an AsyncHttpInterface. exec
 * checks connectivity and the model, stores one randomly chosen URL in requestURL, and starts
 * MyRequestTask. The task's background step calls post, and onPostExecute, on the main thread,
 * turns post's result into requestError or a decrypted requestSuccess. setParams must be called
 * before exec, or an empty body is sent.
 */
package com.cyrovel.video.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.GTCKey;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.model.URLModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

public class AsyncHttp {
	private URLModel model;
	private Context context;
	private String params = "";
	private AsyncHttpInterface taskInterface;
	private Random random;
	private String requestURL = "";

	public class MyRequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg) {
			return post(params);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// post returns "" for most failures, and the words timeout or urlexception for those
			// two exceptions. Anything else is a server reply and is decrypted before delivery.
			if (TextUtils.isEmpty(result)) {
				super.cancel(true);
				taskInterface.requestError("");
			} else if (result.equals("timeout")) {
				taskInterface.requestError("请求超时");
			} else if (result.equals("urlexception")) {
				taskInterface.requestError("接口路径错误");
			} else {
				taskInterface.requestSuccess(GTCKey.decryptParams(result));
			}
		}
	}

	public AsyncHttp(URLModel m, AsyncHttpInterface a) {
		model = m;
		taskInterface = a;
		context = GTCInit.getContext();
		random = new Random();
	}

	public void setParams(String p) {
		// Keeps only the encrypted form, which post writes to the body unchanged.
		params = GTCKey.encryptParams(p);
	}

	private String post(String param) {
		URL url;
		HttpURLConnection con = null;
		String[] urlSet = null;
		boolean isHost = false;
		try {
			// "U|H" connects to U and sends H as Host. Because the check is indexOf > 0, a leading
			// '|' is not split.
			if (requestURL.indexOf("|") > 0) {//需要设置Host
				isHost = true;
				urlSet = requestURL.split("\\|");
				url = new URL(urlSet[0]);
			} else {
				url = new URL(requestURL);
			}
			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");// 使用POST方法
			con.setUseCaches(false);// 不使用Cache
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Connection", "close");
			con.setRequestProperty("Content_Length", params.getBytes().length + "");

			// 指定请求的Host
			if (isHost) {
				con.setRequestProperty("Host", urlSet[1]);
			}

			// The timeout is read as seconds here: 10 becomes 10000 ms for both connect and read.
			con.setConnectTimeout(model.getTimeout() * 1000);//超时异常
			con.setReadTimeout(model.getTimeout() * 1000);

			con.connect();

			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.writeBytes(param);//输入参数
			out.flush();
			out.close(); // flush and close
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			StringBuffer sb = new StringBuffer("");
			while ((line = reader.readLine()) != null) {
				line = new String(line.getBytes(), "utf-8");
				sb.append(line);
			}

			String result = sb.toString();
			reader.close();
			// 断开连接，释放资源
			con.disconnect();
			return result;
		} catch (Exception e) {
			if (e instanceof SocketTimeoutException) {
				return "timeout";
			} else if (e instanceof MalformedURLException) {
				return "urlexception";
			} else {
				return "";
			}
		}
	}

	public void exec() {
		// With no connection, netError is called. A null model reports the localized lan_b18 text,
		// and an empty URL reports an empty message. Only otherwise does a task start.
		if (isNetWorkConnected(context)) {
			if (model == null) {
				taskInterface.requestError(GTCLang.getString("lan_b18"));
			} else {
				String url = model.getUrl();
				if (!url.equals("")) {// 可能配置的任务为空
					String[] u = url.split(",");// 域名列表
					// For "a,b,c", each entry has a one-in-three chance of being picked.
					requestURL = u[random.nextInt(u.length)];// 从域名列表任选其中一个
					new MyRequestTask().execute();
				} else {
					taskInterface.requestError("");
				}
			}
		} else {
			taskInterface.netError();
		}
	}

	/**
	 * 当前请求接口
	 */
	public interface AsyncHttpInterface {
		public void requestError(String errorinfo);

		public void netError();

		public void requestSuccess(String res);
	}

	/***
	 * 自定义方法，判断网络是否可用
	 * 
	 * @return true为可用，false为不可用
	 */
	private boolean isNetWorkConnected(Context context) {
		// A null context or no active network counts as offline.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}
}
