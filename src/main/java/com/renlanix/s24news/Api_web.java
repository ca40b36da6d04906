/*
 * Sends every GET through one static AsyncHttpClient shared by all callers, so they share its
 * configuration; results come back only through the handler each caller passes in.
 */
package com.renlanix.s24news;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends the app's HTTP requests through one shared client.
 */
public class Api_web {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}
}
