package com.example.billing;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the payment service behind PayActivity (no real payment provider here).
 * It answers unpaid: {@link #paid} is false, and only test code may set it true.
 * When paid it notifies the merchant backend the way a payment service does, by
 * GET http://pay.example/notify?&lt;order&gt;, and reports success if the backend answers 200.
 * Results arrive on the main thread.
 */
public class BillingClient {

	/** Only test code may set this to true. */
	public static boolean paid = false;

	public static final String NOTIFY_URL = "http://pay.example/notify";

	public interface PayListener {
		void onPayResult(boolean success);
	}

	public static void pay(final String order, final PayListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final boolean ok = paid && notifyMerchant(order);
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onPayResult(ok);
					}
				});
			}
		}.start();
	}

	private static boolean notifyMerchant(String order) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(NOTIFY_URL + "?" + order).openConnection();
			try {
				return conn.getResponseCode() == 200;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
