package com.cyrovel.video.http;

public interface CallBackStatusInterface {
	public void doneSuccess(int s, String r);

	public void doneFailed(String r);

	public void networkError();
}
