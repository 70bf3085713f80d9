/*
 * Like the plain callback, except that success also carries the server's integer status code.
 */
package com.cyrovel.video.http;

public interface CallBackStatusInterface {
	public void doneSuccess(int status, String result);

	public void doneFailed(String errorResult);

	public void networkError();
}
