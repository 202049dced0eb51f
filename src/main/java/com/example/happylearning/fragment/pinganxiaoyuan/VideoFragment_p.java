/*
 * Shows a live camera feed in a portrait layout, with a top bar that slides in and out and buttons
 * for sound, picture quality, recording, snapshots, retry and opening a landscape screen. The
 * Camera, uid and testSn travel in the fragment's arguments. onCreateView builds a CameraPlayer
 * with a MyPlayCallback, onViewCreated attaches a new CameraVideoView to that player, and onResume
 * and onPause start and stop playback. onClick handles most buttons and keeps toggle state in the
 * ison, index, isluxiang and isxianshi fields, while MyPlayCallback switches the loading spinner
 * and retry button as the player reports its status.
 */
package com.example.happylearning.fragment.pinganxiaoyuan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.happylearning.R;
import com.example.happylearning.activity.CameraHorizontalActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.TimeLineView;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;

import java.io.File;
import java.util.UUID;

/**
 * 视频竖屏
 */
public class VideoFragment_p extends Fragment  implements View.OnClickListener{
	/**
	 * ViewUtils.inject fills these annotated fields from the inflated view in onCreateView, so
	 * they are null until that call.
	 */
	@ViewInject(R.id.video_layout_p)
	private FrameLayout mFl;
	@ViewInject(R.id.rl_camera_top)
	private RelativeLayout rl_camera_top;
	@ViewInject(R.id.paxyxqy_middle1_r)
	private RelativeLayout shengyin;
	@ViewInject(R.id.paxyxqy_middle2_r)
	private RelativeLayout gaoqing;
	@ViewInject(R.id.paxyxqy_middle3_r)
	private RelativeLayout lxhuifang;
	@ViewInject(R.id.paxyxqy_end_luxiang)
	private ImageButton luxiang;
	@ViewInject(R.id.paxyxqy_end_jieping)
	private ImageButton jieping;
	@ViewInject(R.id.upper_layout)
	private RelativeLayout upper_layout;
	@ViewInject(R.id.iv_back_fanhui)
	private ImageView iv_back_fanhui;
	@ViewInject(R.id.iv_camera_video)
	private ImageView iv_camera_video;
	/**
	 * False means the next sound click turns sound on with setMute(false); each click flips it.
	 */
	boolean ison=false;
	/**
	 * Quality step the next click applies, cycling 0, 1, 2 and back to 0.
	 */
	int index = 0;
	/**
	 * True while a recording started from this screen is running, so the next click ends it.
	 */
	boolean isluxiang = false;
	private static final int HIDE_TIME = 1000;
	private CameraVideoView mVideoView;
	private TimeLineView mTimeLineView;
	private CameraPlayer mCameraPlayer;
	private MyPlayCallback mPlayerCallback;
	private Camera camera;
	private String uid;
	private String testSn;
	private View mLoadingPb;
	private View mRetryBtn;
	/**
	 * Flips on each upper_layout click, but showOrHide acts on the bar's current visibility
	 * whatever value it gets.
	 */
	boolean isxianshi=false;
	private View view;

	public VideoFragment_p() {
	}
	/**
	 * The values go both into fields and into the arguments Bundle; onCreate reads them back from
	 * the Bundle, which Android restores when it re-creates the fragment through the empty
	 * constructor.
	 */
	public VideoFragment_p(Camera camera, String uid,String testSn) {
		this.camera = camera;
		this.uid= uid;
		this.testSn = testSn;
		Bundle b = new Bundle();
		b.putSerializable("camera", camera);
		b.putString("uid", uid);
		b.putString("testSn", testSn);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set, as the three-argument constructor does; the fields
		// assigned there are replaced by these reads.
		camera = (Camera) getArguments().getSerializable("camera");
		uid = getArguments().getString("uid");
		testSn = getArguments().getString("testSn");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPlayerCallback = new MyPlayCallback();
		// The player exists before the layout is inflated but has no surface until onViewCreated
		// calls setVideoView.
		mCameraPlayer = Qihoo360Camera.createCameraPlayer(camera, mPlayerCallback);
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_video_port, container, false);
		// Must run before init, which sets listeners on the injected views.
		ViewUtils.inject(this, view);
		init();
		return view;
	}


	private void init() {
		iv_back_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		upper_layout.setOnClickListener(this);
		iv_camera_video.setOnClickListener(this);


	}
	/**
	 * Both branches of isxs run the same code, so the result depends only on the bar: if visible
	 * it slides out and becomes GONE when the animation ends, otherwise it is made visible and
	 * slides in.
	 */
	protected void showOrHide(boolean isxs) {
		if (isxs==false) {

			if (rl_camera_top.getVisibility() == View.VISIBLE) {
				// Cancels any animation still attached to the bar so the new one replaces it
				// rather than running alongside it.
				rl_camera_top.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_top);
				animation.setAnimationListener(new AnimationImp() {

					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						// Hiding waits for the animation to end so the bar stays drawn while it
						// slides out.
						rl_camera_top.setVisibility(View.GONE);
					}

				});
				rl_camera_top.startAnimation(animation);

			} else {
				// The bar is made visible before the entry animation starts so that the animation
				// is drawn.
				rl_camera_top.setVisibility(View.VISIBLE);
				rl_camera_top.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_top);
				rl_camera_top.startAnimation(animation);

			}

		}else {
			if (rl_camera_top.getVisibility() == View.VISIBLE) {
				rl_camera_top.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_top);
				animation.setAnimationListener(new AnimationImp() {

					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						rl_camera_top.setVisibility(View.GONE);
					}

				});
				rl_camera_top.startAnimation(animation);

			} else {
				rl_camera_top.setVisibility(View.VISIBLE);
				rl_camera_top.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_top);
				rl_camera_top.startAnimation(animation);

			}

		}

	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// The video view is built in code and added to the frame at full width and wrapped height;
		// onResume, onPause and onDestroyView all use it, so it must exist by then.
		mVideoView = new CameraVideoView(v.getContext(), null);
		mCameraPlayer.setVideoView(mVideoView);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mFl.addView(mVideoView, lp);
		mLoadingPb = v.findViewById(R.id.loading);
		mRetryBtn = v.findViewById(R.id.retry_p);
		// The retry button is shown only for failure states by MyPlayCallback; its click calls
		// startPlay again.
		mRetryBtn.setOnClickListener(this);
		//音量操作
		shengyin.setOnClickListener(this);
		//高清标清流畅
		gaoqing.setOnClickListener(this);
		//录像回放
		lxhuifang.setOnClickListener(this);
		//录像
		luxiang.setOnClickListener(this);
		//截屏
		jieping.setOnClickListener(this);
		mFl.setOnClickListener(this);
	}
	@Override
	public void onDestroyView() {
		// The player is released before the video view it draws into.
		if (mCameraPlayer != null) {
			mCameraPlayer.onDestroy();
		}
		mVideoView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// The video view is resumed before playback starts; connection progress then comes back
		// through updatePlayStatus.
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.onResume();
		mCameraPlayer.startPlay();
		super.onResume();
	}
	@Override
	public void onPause() {
		mCameraPlayer.stopPlay();
		mVideoView.onPause();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_camera_video://监视器竖屏中的全屏按钮
				// The landscape screen gets the same camera, uid and testSn, with the camera
				// inside a Bundle and the strings as plain extras.
				Intent intent = new Intent(getActivity(), CameraHorizontalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("camera", camera);
				intent.putExtras(bundle);
				intent.putExtra("uid", uid);
				intent.putExtra("testSn",testSn);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
			case R.id.retry_p:
				mCameraPlayer.startPlay();
				break;

			case R.id.upper_layout:
				// 显示或隐藏顶部栏
				if (isxianshi==true){
					showOrHide(isxianshi);
					isxianshi=false;
				}else {
					showOrHide(isxianshi);
					isxianshi=true;
				}
				break;
			// ison starts false, so the first click calls openV(false), which unmutes and shows
			// the sound-on toast, then sets ison to true; the second click mutes.
			case R.id.paxyxqy_middle1_r:
				//音量操作
				if (ison==true){
					openV(ison);
					ison=false;
				}else if (ison==false){
					openV(ison);
					ison=true;
				}
				break;
			// index is passed before it advances, so clicks one, two and three send qualities 0, 3
			// and 1 through qiehuan, and the third click resets index to 0.
			case R.id.paxyxqy_middle2_r:
				//高清、标清、流畅
				if (index==0){
					qiehuan(index);
					index=index+1;
				}else if (index==1){
					qiehuan(index);
					index=index+1;
				}else if (index==2){
					qiehuan(index);
					index=0;
				}

				break;
			// isluxiang starts false, so the first click calls luV(false), which begins recording;
			// the next click calls luV(true), which ends it.
			case R.id.paxyxqy_end_luxiang://录像
				if (isluxiang==true){
					luV(isluxiang);
					isluxiang=false;
				}else if (isluxiang==false){
					luV(isluxiang);
					isluxiang=true;
				}

				break;
			case R.id.paxyxqy_end_jieping://截屏
				// Snapshots go to a 360CameraDemo directory in external storage, created if
				// missing, with a random UUID as the name; the result is reported to
				// updateSnapShot.
				File dir360Camera = new File(Environment.getExternalStorageDirectory(), "360CameraDemo");
				if (dir360Camera != null) {
					if (!dir360Camera.exists()) {
						dir360Camera.mkdirs();
					}
					mCameraPlayer.snapShot(dir360Camera.getAbsolutePath(), UUID.randomUUID().toString());
				}
				break;
			default:
				break;
		}
	}
	private void luV(boolean recording) {
		if (!recording){
			File  fileret = new File(Environment.getExternalStorageDirectory(), "360CameraDemo");
			if (fileret != null) {
				if (!fileret.exists()) {
					fileret.mkdirs();
				}
				// Each recording gets a fresh UUID name in the shared directory, so earlier files
				// are not overwritten.
				mCameraPlayer.beginRecord(fileret.getAbsolutePath(), UUID.randomUUID().toString());
			}
			Toast.makeText(getActivity(),"开始录像",Toast.LENGTH_SHORT).show();
		}else {
			mCameraPlayer.endRecord();
			Toast.makeText(getActivity(),"结束录像",Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Chooses the quality from the field index rather than its parameter; callers pass that same
	 * field, so the two agree.
	 */
	private void qiehuan(int index2) {
		if (index==0){
			mCameraPlayer.changeQuality(0);
			Toast.makeText(getActivity(),"超清",Toast.LENGTH_SHORT).show();
		}
		if (index==1){
			mCameraPlayer.changeQuality(3);
			Toast.makeText(getActivity(),"高清",Toast.LENGTH_SHORT).show();
		}
		if (index==2){
			mCameraPlayer.changeQuality(1);
			Toast.makeText(getActivity(),"流畅",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The argument is the state before the toggle: false unmutes and true mutes, each with a
	 * toast.
	 */
	public void openV(boolean ison) {
		if (!ison){
			mCameraPlayer.setMute(false);
			Toast.makeText(getActivity(),"声音开启",Toast.LENGTH_SHORT).show();
		}else {
			mCameraPlayer.setMute(true);
			Toast.makeText(getActivity(),"声音关闭",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Receives the player's events; only status changes alter the screen, and the other events are
	 * written to the log.
	 */
	class MyPlayCallback implements PlayerCallback {
		private PlayEnums.PlayStatus mCurrPlayStatus;

		/**
		 * Replays the last stored status with an empty message so the spinner and retry visibility
		 * are applied again.
		 */
		public void reUpdatePlayStatus() {
			this.updatePlayStatus(this.mCurrPlayStatus, "");
		}

		@Override
		public void updatePlayTime(long time) {
			// 时间轴在本页面未创建
			if (VideoFragment_p.this.mTimeLineView != null) {
				VideoFragment_p.this.mTimeLineView.updateTime(time);
			}
		}

		@Override
		public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg) {
			// Kept so reUpdatePlayStatus can replay it later.
			this.mCurrPlayStatus = playStatus;
			Log.d("PlayerCallback", "PlayerCallback updatePlayStatus:" + playStatus + " msg:" + msg + " sn:" + mCameraPlayer.getSn());
			switch(playStatus) {
				case Unknown:
				case MasterConnecting:
				case PlayerConnecting:
				case PlayerWaiting:
					// Unknown and connecting or waiting states show the spinner and hide retry.
					mLoadingPb.setVisibility(View.VISIBLE);
					mRetryBtn.setVisibility(View.INVISIBLE);
					break;
				case PlayerFailed:
				case CameraOffline:
				case MasterFailed:
				case SoftSwitchOff:
					// Failure and offline states hide the spinner and offer retry.
					mLoadingPb.setVisibility(View.INVISIBLE);
					mRetryBtn.setVisibility(View.VISIBLE);
					break;
				case Playing:
					// Once playing, both the spinner and retry are hidden.
					mLoadingPb.setVisibility(View.INVISIBLE);
					mRetryBtn.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}

		@Override
		public void updateQualityMode(int reso) {
			Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + reso);
		}

		@Override
		public void updateStreamFlow(int dkbps, int dvfps) {
			Log.d("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:" + dkbps + " dvfps:" + dvfps);
		}

		@Override
		public void updateRecordStatus(boolean isRecord, int code, String msg, String filePath) {
			Log.d("PlayerCallback", "PlayerCallback updateCmdResult isRecord:" + isRecord + " code:" + code + " msg:" + msg + " filePath:" + filePath);
		}

		@Override
		public void updateRecordTime(int time) {
			Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + time);
		}

		@Override
		public void updateVolume(float volume) {
			Log.d("PlayerCallback", "PlayerCallback updateVolume:" + volume);
		}

		@Override
		public void notifyStreamBrake() {
			Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");
		}


		@Override
		public void updateSnapShot(int errorCode, String errorMsg, String filePath) {
			Log.d("PlayerCallback", "PlayerCallback errorCode:" + errorCode + " errorMsg:" + errorMsg + "updateSnapShot:" + filePath);
		}
	}
	/**
	 * Listens to a TimeLineView; only onChooseComplete acts, moving playback to the chosen time,
	 * and the other callbacks only log or do nothing.
	 */
	private class TimeLineNotify implements TimeLineView.OnTimeLineUpdateListener {
		private TimeLineNotify() {
		}

		@Override
		public void onCurrTimeAreaChanged(int position, int direction) {
			Log.d("TimeLineNotify", "onCurrTimeAreaChanged ");
		}

		@Override
		public void onInterrupted(String msg) {
			Log.d("TimeLineNotify", "onInterrupted ");
		}

		@Override
		public void onGoon() {
		}

		@Override
		public void onChooseInvalid() {
			Log.d("TimeLineNotify", "onChooseInvalid ");
		}

		@Override
		public void onUpdateTime(long mCurrentTime) {
		}

		@Override
		public void onMoving(long mCurrentTime) {
			Log.d("TimeLineNotify", "onMoving mCurrentTime:" + mCurrentTime);
		}

		@Override
		public void onChooseComplete(long mCurrentTime) {
			Log.d("TimeLineNotify", "onChooseComplete mCurrentTime:" + mCurrentTime);
			VideoFragment_p.this.mCameraPlayer.setPlayTime(mCurrentTime);
		}

	}
	/**
	 * Gives empty bodies for every callback so showOrHide can override just onAnimationEnd.
	 */
	private class AnimationImp implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}
}
