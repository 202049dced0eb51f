/*
 * Sends blocking HTTP requests over Apache HttpClient: getGet and getPost check for a network and
 * a non-null URL, build the request, and pass it to getConn, which runs it on a fresh
 * DefaultHttpClient and returns the body as bytes. Every failure, from no network to a non-200
 * status or an I/O error, comes back as null, so callers cannot tell the cases apart.
 */
package com.example.happylearning.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

	/**
	 * 判断当前是否有网络
	 */

	public static boolean isConnected(Context context) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取当前手机所有的网络状态
		NetworkInfo[] netWorkInfo = manager.getAllNetworkInfo();
		// True as soon as any network reports CONNECTED; an empty array leaves false.
		for (NetworkInfo networkInfo2 : netWorkInfo) {
			if (networkInfo2.getState() == NetworkInfo.State.CONNECTED) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public static byte[] getConn(HttpUriRequest httpRequest) {
		try {
			// A new client per call keeps no cookies or pooled connections between requests.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 yields a body; any other code, even another 2xx, falls through to
			// null.
			if (httpResponse != null && statusCode == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				byte[] b = EntityUtils.toByteArray(httpEntity);
				return b;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	public static byte[] getGet(String url, Context context) {
		byte[] b = null;
		if (isConnected(context)&&url!=null) {
			HttpGet httpget = new HttpGet(url);
			b = getConn(httpget);
		}

		return b;
	}

	public static byte[] getPost(Context context, String url,
			List<NameValuePair> params) {
		byte[] b = null;
		if (isConnected(context)&&url!=null) {
			HttpPost httpPost = new HttpPost(url);
			// 绑定到请求 Entry
			if (params != null) {
				try {
					// Parameters are sent form-encoded in UTF-8; with null params the POST goes
					// out with no body.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					httpPost.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			b = getConn(httpPost);
		}

		return b;
	}
}
