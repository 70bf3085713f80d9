/*
 * Sends one configured, encrypted POST request, retried up to a limit, and reports a single
 * outcome through the status callbacks. init must run first: it loads the URL model and encrypts
 * the parameters. Each run or startRequest call then starts one more attempt through sendRequest,
 * which passes the reply to requestSuccess or requestFailed. These share threadIndex, returnCount
 * and threadRunResult. Once a final result exists, threadRunResult blocks further attempts and the
 * factory's schedule is stopped.
 */
package com.cyrovel.video.http;

import android.text.TextUtils;

import com.cyrovel.video.GTCKey;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.model.URLModel;
import com.cyrovel.video.model.URLParams;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求处理模块
 */
public abstract class AbsModuleStatus implements Runnable, CallBackStatusInterface {
	private final String TAG = "AbsModule";
	private String params;// 提交的参数
	private URLModel model;// 请求的模块

	private URLParams[] urlParams;

	protected volatile int threadIndex;// 当前请求次数
	protected volatile int retryCount = 1;// 请求重试次数
	protected volatile boolean threadRunResult = false;// 线程请求结果:true表示请求成功或不需要再次请求
	protected ScheduleFactory factory;// 线程调度工厂

	/**
	 * Counts finished attempts. A failure is reported only when this reaches retryCount: with
	 * retryCount 3, the first two timeouts stay silent and the third calls doneFailed.
	 */
	private volatile int returnCount = 0;//回调次数，当请求总次数等于返回结果总次数的时候，才开始进行重试。必需，必需！

	/**
	 * Generated once per instance and sent as the postKey header, so every retry of this request
	 * carries the same key.
	 */
	String guid;

	public AbsModuleStatus() {
		guid = UUID.randomUUID().toString();
	}

	public void setFactory(ScheduleFactory f) {
		factory = f;
	}

	/**
	 * A missing model ends the request at once with doneFailed. Otherwise retryCount comes from
	 * the model, and params holds the encrypted JSON of the base fields plus each key/value pair,
	 * or an empty string if building the JSON fails.
	 */
	protected void init(String m, URLParams... p) {
		model = Util.getModel(m);
		urlParams = p;
		if (model == null) {// 没有配置该接口
			stopRequest();
			doneFailed("Request address does not exist");
			return;
		}
		retryCount = model.getRetryCount();
		try {
			JSONObject json = Util.baseJson();
			if (p != null) {
				for (URLParams up : p) {
					json.put(up.getKey(), up.getValue());
				}
			}
			params = GTCKey.encryptParams(json.toString());
		} catch (JSONException ex) {
			params = "";
		}
	}

	/**
	 * 停止请求
	 */
	private void stopRequest() {
		threadRunResult = true;
		if (factory != null)
			factory.stopScheduled();
	}

	/**
	 * 开始调度请求
	 */
	public void startRequest() {
		try {
			// Starts an attempt only while fewer than retryCount have begun and no final result
			// exists. threadIndex is raised before sending, so the count includes the attempt in
			// flight.
			if ((threadIndex < retryCount) && !threadRunResult) {
				JSONObject json = Util.baseJson();
				if (urlParams != null) {
					for (URLParams up : urlParams) {
						json.put(up.getKey(), up.getValue());
					}
				}

				threadIndex++;
				sendRequest();
			}
		} catch (Exception ex) {
			doneFailed(GTCLang.getString("lan_b18"));
		}
	}

	// 调度线程入口
	@Override
	public void run() {
		startRequest();
	}

	// 请求
	private void sendRequest() {
		HttpURLConnection con = null;
		try {
			URL url;
			String host = null;
			String[] u = model.getUrl().split(",");// 域名列表
			// Entries are comma separated. An entry "U|H" connects to U and sends H as the Host
			// header; because the check is indexOf > 0, a '|' at the very start does not split.
			String p = u[new Random().nextInt(u.length)];// 从域名列表任选其中一个

			//根据域名列表取其中一个域名
			if (p.indexOf("|") > 0) {//需要设置Host
				String[] h = p.split("\\|");
				url = new URL(h[0]);
				host = h[1];
			} else {
				url = new URL(p);
			}
			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");// 使用POST方法
			con.setUseCaches(false);// 不使用Cache
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Connection", "close");
			con.setRequestProperty("Content_Length", "" + "".getBytes().length);
			con.setRequestProperty("postKey", guid);

			// 指定请求的Host
			if (host != null) {
				con.setRequestProperty("Host", host);
			}

			// The model timeout is passed through unchanged as milliseconds for both connect and
			// read.
			con.setConnectTimeout(model.getTimeout());// 超时异常
			con.setReadTimeout(model.getTimeout());

			con.connect();

			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.writeBytes(params);//输入参数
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
			if (TextUtils.isEmpty(result))
				requestFailed("Data is empty!");
			else
				requestSuccess(result);
		} catch (Exception ex) {
			if (ex instanceof SocketTimeoutException || ex instanceof MalformedURLException) {
				requestFailed(GTCLang.getString("lan_b18"));
			} else if (ex instanceof FileNotFoundException) {
				if (!threadRunResult) {
					stopRequest();
					doneFailed(GTCLang.getString("lan_b18"));
				}
			} else {
				requestFailed(GTCLang.getString("lan_b18"));
			}
		} finally {
			if (con != null) {
				try {
					con.getInputStream().close();
				} catch (IOException e) {
				}
				con.disconnect();
			}
		}
	}

	/**
	 * 请求返回成功
	 */
	private void requestSuccess(String res) {
		// A reply is final only when its decrypted JSON has an integer status. Status 200 delivers
		// the decrypted text. Any other status delivers the msg object's entry for the saved
		// language (default CN), then its CN entry, or an empty string if msg is absent or
		// malformed.
		returnCount++;
		if (!threadRunResult) {
			try {
				String d = GTCKey.decryptParams(res);
				JSONObject json = new JSONObject(d);
				int status = json.getInt("status");
				stopRequest();// 停止之后的请求
				threadRunResult = true;
				if (status == 200) {
					doneSuccess(status, d);
				} else {
					if (json.has("msg")) {
						try {
							String lang = SPUtil.getString("key.lang", "CN");
							JSONObject msg = new JSONObject(json.getString("msg"));
							if (msg.has(lang)) {
								doneSuccess(status, msg.getString(lang));
							} else {
								doneSuccess(status, msg.getString("CN"));
							}
						} catch (JSONException ex) {
							doneSuccess(status, "");
						}
					} else {
						doneSuccess(status, "");
					}
				}
			} catch (JSONException ex) {
				// An unparseable reply is treated like a failure: failure is reported only on the
				// last expected return.
				if (returnCount == retryCount) {
					startRequest();
					doneFailed("");
				} else {
					threadRunResult = false;
				}
			}
		}
	}

	/**
	 * 请求返回失败
	 */
	private void requestFailed(String info) {
		returnCount++;
		if (!threadRunResult && returnCount == retryCount) {
			stopRequest();// 停止之后的请求
			doneFailed(info);
		}
	}

	public URLModel getModel() {
		return model;
	}

	public boolean isThreadRunResult() {
		return threadRunResult;
	}

	public int getThreadIndex() {
		return threadIndex;
	}
}
