// Stand-in for the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served): the live player of one
// camera. There is no device to reach: it connects to nothing and plays the blank picture of its
// video view. Every report reaches the callback later, on the main thread; no call throws.
package com.qihoo.jiasdk.play;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.entity.Camera;

public class CameraPlayer {
	private static final long CONNECT_TIME = 500;

	private final Camera camera;
	private final PlayerCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CameraVideoView videoView;
	private boolean playing;
	// 录像文件与时长（秒）
	private File recordFile;
	private int recordTime;

	private final Runnable recordTick = new Runnable() {
		@Override
		public void run() {
			recordTime++;
			callback.updateRecordTime(recordTime);
			handler.postDelayed(this, 1000);
		}
	};

	public CameraPlayer(Camera camera, PlayerCallback callback) {
		this.camera = camera;
		this.callback = callback;
	}

	public void setVideoView(CameraVideoView v) {
		videoView = v;
	}

	public String getSn() {
		return camera == null ? null : camera.getSn();
	}

	/** 连接后播放；没有序列号的摄像头连不上 */
	public void startPlay() {
		stopPlay();
		reportStatus(PlayEnums.PlayStatus.PlayerConnecting, "");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String sn = getSn();
				if (sn == null || sn.length() == 0) {
					callback.updatePlayStatus(PlayEnums.PlayStatus.CameraOffline, "摄像头不在线");
				} else {
					playing = true;
					callback.updatePlayStatus(PlayEnums.PlayStatus.Playing, "");
				}
			}
		}, CONNECT_TIME);
	}

	public void stopPlay() {
		handler.removeCallbacksAndMessages(null);
		endRecord();
		playing = false;
	}

	public void onDestroy() {
		stopPlay();
		handler.removeCallbacksAndMessages(null);
		videoView = null;
	}

	/** 截取当前画面，存为 dirPath/fileName.jpg */
	public void snapShot(String dirPath, String fileName) {
		int code = -1;
		String desc;
		String path = null;
		if (!playing) {
			desc = "未在播放";
		} else {
			try {
				int w = videoView.getWidth() > 0 ? videoView.getWidth() : 320;
				int h = videoView.getHeight() > 0 ? videoView.getHeight() : 180;
				Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				videoView.draw(new Canvas(bmp));
				File f = new File(dirPath, fileName + ".jpg");
				FileOutputStream out = new FileOutputStream(f);
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				code = 0;
				desc = "截图成功";
				path = f.getAbsolutePath();
			} catch (Exception e) {
				desc = "截图失败：" + e;
			}
		}
		final int c = code;
		final String d = desc;
		final String p = path;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.updateSnapShot(c, d, p);
			}
		});
	}

	/** 开始录像到 dirPath/fileName.mp4；没有视频流，文件保持为空 */
	public void beginRecord(String dirPath, String fileName) {
		if (recordFile != null) {
			return;
		}
		if (!playing) {
			reportRecord(false, -1, "未在播放", null);
			return;
		}
		File f = new File(dirPath, fileName + ".mp4");
		try {
			f.createNewFile();
		} catch (Exception e) {
			reportRecord(false, -1, "录像失败：" + e, null);
			return;
		}
		recordFile = f;
		recordTime = 0;
		reportRecord(true, 0, "开始录像", f.getAbsolutePath());
		handler.postDelayed(recordTick, 1000);
	}

	public void endRecord() {
		if (recordFile == null) {
			return;
		}
		handler.removeCallbacks(recordTick);
		String path = recordFile.getAbsolutePath();
		recordFile = null;
		reportRecord(false, 0, "结束录像", path);
	}

	public void changeQuality(final int mode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.updateQualityMode(mode);
			}
		});
	}

	public void setMute(final boolean mute) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.updateVolume(mute ? 0f : 1f);
			}
		});
	}

	/** 实时画面没有可回放的录像，无处可跳 */
	public void setPlayTime(long time) {
	}

	private void reportStatus(final PlayEnums.PlayStatus status, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.updatePlayStatus(status, msg);
			}
		});
	}

	private void reportRecord(final boolean isRecord, final int code, final String msg, final String filePath) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.updateRecordStatus(isRecord, code, msg, filePath);
			}
		});
	}
}
