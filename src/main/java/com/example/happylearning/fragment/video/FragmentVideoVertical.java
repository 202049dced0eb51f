package com.example.happylearning.fragment.video;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.happylearning.R;

/**
 * 详情页上方竖屏播放网络视频
 */
public class FragmentVideoVertical extends Fragment {

	private VideoView vv_video;

	public FragmentVideoVertical() {
	}

	public FragmentVideoVertical(String path) {
		Bundle b=new Bundle();
		b.putString("path", path);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_video_vertical, container,false);
		vv_video=(VideoView) view.findViewById(R.id.vv_video);
		//播放控制条
		vv_video.setMediaController(new MediaController(getActivity()));
		vv_video.setVideoURI(Uri.parse(getArguments().getString("path")));
		vv_video.start();
		return view;
	}
}
