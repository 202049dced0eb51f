package com.example.happylearning.util;

import android.content.Context;
import android.widget.Toast;

import com.example.happylearning.MainActivity;
import com.example.loglibrary.LogUtils;
import com.squareup.okhttp.Request;

public class HttpUtil {
	/**
	 * The sig value is passed back unchanged to doParse, so one DoParse can tell its requests
	 * apart.
	 */
	public static void getConn(final Context context, final String Surl, final int sig, final DoParse parse) {
		OkHttpClientManager.getAsyn(Surl, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(context, e.getMessage(), 1000).show();
			}

			@Override
			public void onResponse(String response) {
				LogUtils.logI(MainActivity.class, response);
				// The raw response is stored under its URL (see cacheKey) before parsing, so a later
				// read can reuse the last result.
				SharedpreferencesUtil.setStringSP(context, cacheKey(Surl), response);
				parse.doParse(response,sig);

			}

		});
	}

	/** The URL as the key of its saved reply: any password in it is left out. */
	public static String cacheKey(String url) {
		return url.replaceAll("(password|Pwd)=[^&]*", "$1=");
	}

	public interface DoParse {
		//解析返回的String
		void doParse(String response,int sig);
	}
}
