package com.example.happylearning.util;

import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * OkHttp的异步GET封装，回调都在主线程执行
 */
public class OkHttpClientManager {
	private static OkHttpClient mOkHttpClient = new OkHttpClient();
	private static Handler mDelivery = new Handler(Looper.getMainLooper());

	public static void getAsyn(String url, final ResultCallback<String> callback) {
		final Request request = new Request.Builder().url(url).build();
		mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request req, IOException e) {
				sendFailed(req, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						response.body().close();
						throw new IOException("HTTP " + response.code());
					}
					final String body = response.body().string();
					mDelivery.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					sendFailed(request, e, callback);
				}
			}
		});
	}

	private static void sendFailed(final Request request, final Exception e, final ResultCallback<String> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
