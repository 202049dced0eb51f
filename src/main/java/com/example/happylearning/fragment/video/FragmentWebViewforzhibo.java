package com.example.happylearning.fragment.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.happylearning.R;

/**
 * 直播间网页
 */
public class FragmentWebViewforzhibo extends Fragment {

	private WebView wv_zhibo;

	public FragmentWebViewforzhibo() {
	}

	public FragmentWebViewforzhibo(String path) {
		Bundle b=new Bundle();
		b.putString("path", path);
		setArguments(b);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_webview_zhibo, container,false);
		wv_zhibo=(WebView) view.findViewById(R.id.wv_zhibo);
		wv_zhibo.getSettings().setJavaScriptEnabled(true);
		//在本页面中打开链接
		wv_zhibo.setWebViewClient(new WebViewClient());
		wv_zhibo.loadUrl(getArguments().getString("path"));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		wv_zhibo.destroy();
	}
}
