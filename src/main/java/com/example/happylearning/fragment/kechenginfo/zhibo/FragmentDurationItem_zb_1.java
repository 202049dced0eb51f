/*
 * Displays one item's HTML content in a WebView, taking the item from the fragment's arguments.
 */
package com.example.happylearning.fragment.kechenginfo.zhibo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.happylearning.R;
import com.example.happylearning.modle.GouWuChe;

public class FragmentDurationItem_zb_1 extends  Fragment{

	private WebView duration_detail;
	private GouWuChe.GouWuInfo zhibodata;

	public FragmentDurationItem_zb_1() {
	}

	/**
	 * Saves the item in the arguments so the no-argument constructor path still finds it after
	 * re-creation.
	 */
	public FragmentDurationItem_zb_1(GouWuChe.GouWuInfo zhibodata) {
		this.zhibodata=zhibodata;
		Bundle b=new Bundle();
		b.putSerializable("zhibodata", zhibodata);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must have been set by the one-argument constructor.
		zhibodata=(GouWuChe.GouWuInfo) getArguments().getSerializable("zhibodata");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_duration_item_2, container,false);

		duration_detail=(WebView) view.findViewById(R.id.duration_detail);

		// The HTML is rendered from a string with a blank base URL, so relative links in it do not
		// resolve to a server.
		duration_detail.loadDataWithBaseURL("about:blank",zhibodata.getContent(), "text/html", "utf-8", null);

		return view;
	}


}
