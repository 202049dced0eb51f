// Stand-in for the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served): how the player reports to
// the app. Calls arrive on the main thread.
package com.qihoo.jiasdk.play;

public interface PlayerCallback {

	void updatePlayTime(long time);

	void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg);

	void updateQualityMode(int mode);

	void updateStreamFlow(int kbps, int vfps);

	void updateRecordStatus(boolean isRecord, int code, String msg, String filePath);

	void updateRecordTime(int recordTime);

	void updateVolume(float volume);

	void notifyStreamBrake();

	void updateSnapShot(int code, String desc, String filePath);
}
