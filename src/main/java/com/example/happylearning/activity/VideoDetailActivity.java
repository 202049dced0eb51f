/*
 * Hosts the video detail layout and exposes a Handler through which other code can post messages.
 * Each message opens a fragment transaction on the support fragment manager and commits it. The
 * Handler is built with the thread that creates the activity, so messages run there.
 */
package com.example.happylearning.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.example.happylearning.R;

public class VideoDetailActivity extends FragmentActivity {

	private FragmentManager fm;
	private FragmentTransaction ft;

	/**
	 * The manager and a fresh transaction are fetched for each message, because a committed
	 * transaction cannot be reused.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fm = getSupportFragmentManager();
			ft = fm.beginTransaction();
			// A message with what 0 must carry a String[] of at least two elements in obj, or the
			// cast or index throws.
			if (msg.what == 0) {
				String type = ((String[]) msg.obj)[1];
			}
			ft.commit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_videodetail_peiyou);

		bundleFragment();
	}

	 
	/**
	 * Returns the activity's handler so callers outside it can send it messages.
	 */
	public Handler getHandler() {
		return handler;
	}

	private void bundleFragment() {
	}
}
