package com.cyrovel.video.http;

public interface CallBackInterface {
	public void doneSuccess(String r);

	public void doneFailed(String r);

	public void networkError();
}
