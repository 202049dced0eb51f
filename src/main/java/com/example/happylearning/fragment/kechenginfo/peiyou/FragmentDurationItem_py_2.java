/*
 * Shows a course introduction, given as HTML text, in a WebView. The text is kept in the
 * fragment's arguments, so it survives recreation through the empty constructor.
 */
package com.example.happylearning.fragment.kechenginfo.peiyou;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.happylearning.R;

/**
 * 培优课程介绍（HTML）
 */
public class FragmentDurationItem_py_2 extends Fragment {

	private WebView duration_detail;

	public FragmentDurationItem_py_2() {
	}

	public FragmentDurationItem_py_2(String content) {
		Bundle b=new Bundle();
		b.putString("content", content);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_duration_item_2, container,false);
		duration_detail=(WebView) view.findViewById(R.id.duration_detail);
		// The text is loaded as utf-8 HTML with about:blank as the base, so relative links in it
		// resolve against no site.
		duration_detail.loadDataWithBaseURL("about:blank",getArguments().getString("content"), "text/html", "utf-8", null);
		return view;
	}
}
