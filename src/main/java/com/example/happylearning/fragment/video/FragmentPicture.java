/*
 * Displays one course image from a path stored in the fragment's arguments, with bg_listview shown
 * while loading, for an empty path and on failure. The empty constructor is used when the system
 * recreates the fragment and restores the arguments.
 */
package com.example.happylearning.fragment.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.happylearning.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 不能播放时在详情页上方显示课程图片
 */
public class FragmentPicture extends Fragment {

	private ImageView iv_picture;

	public FragmentPicture() {
	}

	public FragmentPicture(String path) {
		Bundle b=new Bundle();
		b.putString("path", path);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_picture, container,false);
		iv_picture=(ImageView) view.findViewById(R.id.iv_picture);
		DisplayImageOptions options=new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory()
				.showStubImage(R.drawable.bg_listview).showImageForEmptyUri(R.drawable.bg_listview)
				.showImageOnFail(R.drawable.bg_listview).build();
		// The path is used as the full image URI, unlike the class student list, which prefixes a
		// host.
		ImageLoader.getInstance().displayImage(getArguments().getString("path"), iv_picture, options);
		return view;
	}
}
