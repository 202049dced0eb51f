/*
 * Full-screen counterpart of the portrait camera screen. It takes a whole serialized Camera from
 * the intent under "camera" and shows it in a VideoFragment_l.
 */
package com.example.happylearning.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.example.happylearning.R;
import com.example.happylearning.fragment.pinganxiaoyuan.VideoFragment_l;
import com.qihoo.jiasdk.entity.Camera;

/**
 * 平安校园摄像头（横屏全屏）
 */
public class CameraHorizontalActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request and this fullscreen flag both come before setContentView, since
		// window features must be set before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);
		Camera camera = (Camera) getIntent().getSerializableExtra("camera");
		FragmentTransaction fs = getSupportFragmentManager().beginTransaction();
		fs.replace(R.id.fl_camera, new VideoFragment_l(camera));
		fs.commit();
	}
}
