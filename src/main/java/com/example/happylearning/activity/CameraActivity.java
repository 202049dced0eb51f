/*
 * Hosts a portrait camera view: it reads the camera serial number and the user id from the intent
 * and places a VideoFragment_p built from them into fl_camera.
 */
package com.example.happylearning.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.example.happylearning.R;
import com.example.happylearning.fragment.pinganxiaoyuan.VideoFragment_p;
import com.qihoo.jiasdk.entity.Camera;

/**
 * 平安校园摄像头（竖屏）
 */
public class CameraActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		String sn = getIntent().getStringExtra("sn");
		// 调用方放入的 uid 是数字
		String uid = String.valueOf(getIntent().getExtras().get("uid"));
		FragmentTransaction fs = getSupportFragmentManager().beginTransaction();
		fs.replace(R.id.fl_camera, new VideoFragment_p(new Camera(sn), uid, sn));
		fs.commit();
	}
}
