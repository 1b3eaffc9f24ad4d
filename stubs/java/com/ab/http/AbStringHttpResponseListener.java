package com.ab.http;

/**
 * Stand-in for the com.ab library's AbStringHttpResponseListener: AbHttpUtil calls onStart, then
 * onSuccess or onFailure, then onFinish, all on the main thread.
 */
public class AbStringHttpResponseListener {

	public void onStart() {
	}

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
