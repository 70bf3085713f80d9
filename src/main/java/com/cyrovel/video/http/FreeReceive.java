/*
 * Sends the "getfree" request through AbsModule and forwards each outcome to a FreeReceiveCallBack
 * as a success flag plus text.
 */
package com.cyrovel.video.http;

import com.cyrovel.video.GTCLang;

/**
 * 免费领取请求
 */
public class FreeReceive extends AbsModule {

	private FreeReceiveCallBack callBack;

	public FreeReceive(FreeReceiveCallBack cb) {
		callBack = cb;
		super.init("getfree");
	}

	@Override
	public void doneSuccess(String r) {
		if (callBack != null)
			callBack.receiveResult(true, r);
	}

	@Override
	public void doneFailed(String r) {
		if (callBack != null)
			callBack.receiveResult(false, r);
	}

	@Override
	public void networkError() {
		// A network error reports failure with the localized lan_a73 text. With a null callback,
		// every result is dropped.
		if (callBack != null)
			callBack.receiveResult(false, GTCLang.getString("lan_a73"));
	}

	public interface FreeReceiveCallBack {
		public void receiveResult(boolean state, String r);
	}
}
