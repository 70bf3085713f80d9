/*
 * Receives a request's outcome: the success text, the failure text, or a network error.
 */
package com.cyrovel.video.http;

public interface CallBackInterface {
	public void doneSuccess(String result);

	public void doneFailed(String errorResult);

	public void networkError();
}
