/*
 * Plays the live feed of one camera in a landscape screen, with overlay controls for sound,
 * picture quality, recording, snapshots and retry. The camera arrives through the fragment
 * arguments. onCreateView builds the player with a MyPlayCallback and binds the layout views, and
 * onViewCreated creates the video view, hands it to the player and wires the click handling.
 * onResume and onPause start and stop playback. onClick keeps four toggle fields that decide which
 * player call each tap makes, while the callback switches the loading and retry views as the play
 * status changes.
 */
package com.example.happylearning.fragment.pinganxiaoyuan;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.happylearning.R;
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
 * 描   述：横屏有里面布局的Fragment
 */
public class VideoFragment_l extends Fragment implements View.OnClickListener {
    //播放器相关
    private Camera camera;
    /**
     * Only read in updatePlayTime, which skips the time update while this is null.
     */
    private TimeLineView mTimeLineView;
    private CameraVideoView mVideoView;
    /**
     * Built in onCreateView from the camera; every control, lifecycle method and callback acts
     * through this one player.
     */
    private CameraPlayer mCameraPlayer;
    /**
     * Handed to the player when it is created; it receives status, time, record and snapshot
     * events and drives the loading and retry views.
     */
    private MyPlayCallback mPlayerCallback;

    private View view;
    @ViewInject(R.id.ll_paxy_ch)
    private LinearLayout ll_paxy_ch;
    @ViewInject(R.id.rl_camera_toph)
    private RelativeLayout rl_camera_top;
    @ViewInject(R.id.upper_layouth)
    private RelativeLayout upper_layout;
    @ViewInject(R.id.ll_paxy_h_rth)
    private LinearLayout ll_paxy_h_rth;
    @ViewInject(R.id.paxyxqy_h_luxiang)
    private ImageButton luxiang;
    @ViewInject(R.id.paxyxqy_h_jieping)
    private ImageButton jieping;
    /**
     * Loading indicator: MyPlayCallback shows it during the connecting states and hides it on
     * failure or once playing.
     */
    @ViewInject(R.id.loading_h)
    private View mLoadingPb;
    /**
     * Retry control: MyPlayCallback shows it on the failure states, and tapping it calls startPlay
     * again.
     */
    @ViewInject(R.id.retry_ph)
    private View mRetryBtn;

    /**
     * Container that receives the video view created in onViewCreated.
     */
    @ViewInject(R.id.video_layout_ph)
    private FrameLayout mFl;
    /**音量的RelativeLayout*/
    @ViewInject(R.id.paxyxqy_middle1_rh)
    private RelativeLayout shengyin;
    /**高清的RelativeLayout*/
    @ViewInject(R.id.paxyxqy_middle2_rh)
    private RelativeLayout gaoqing;
    @ViewInject(R.id.iv_back_fanhuih)
    private ImageView iv_back_fanhui;

    /**
     * Sound toggle. It starts false, so the first tap calls openV(false), which unmutes, and then
     * sets this to true; the next tap mutes and resets it to false.
     */
    boolean ison=false;
    /**
     * Position in the quality cycle, kept at 0, 1 or 2: each tap applies the current position
     * through qiehuan and then advances 0→1→2→0.
     */
    int index=0;
    /**
     * Recording toggle: false means the next tap starts a recording, true means it ends the
     * current one.
     */
    boolean isluxiang=false;
    /**
     * Flipped after each tap on the upper layout, once showOrHide has run.
     */
    boolean isxianshi=false;//上面控制布局隐藏和显示的

    public VideoFragment_l() {
    }

    /**
     * Keeps the camera in the field and also writes it as a serializable argument under "camera",
     * which onCreate reads back.
     */
    public VideoFragment_l(Camera camera) {
        this.camera = camera;
        Bundle b = new Bundle();
        b.putSerializable("camera", camera);
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is refilled from the arguments bundle rather than relying only on the
        // constructor; the key must match the one the constructor writes.
        camera = (Camera) getArguments().getSerializable("camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The callback and player are created before the layout is inflated, so the player already
        // exists when onViewCreated hands it the video view.
        mPlayerCallback = new MyPlayCallback();
        mCameraPlayer = Qihoo360Camera.createCameraPlayer(camera, mPlayerCallback);
        view = inflater.inflate(R.layout.activitycamerahorizontal, container, false);
        // Fills every @ViewInject field from the inflated view; init and onViewCreated use those
        // fields straight away.
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    private void init() {
        // The back button finishes the whole hosting activity, not just this fragment.
        iv_back_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The video view is built in code and given to the player before it is added to the
        // container, full width and wrap-content height; onResume, onPause and onDestroyView all
        // use this field.
        mVideoView = new CameraVideoView(view.getContext(), null);
        mCameraPlayer.setVideoView(mVideoView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFl.addView(mVideoView, lp);

        shengyin.setOnClickListener(this);
        gaoqing.setOnClickListener(this);
        luxiang.setOnClickListener(this);
        jieping.setOnClickListener(this);
        mFl.setOnClickListener(this);
        upper_layout.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upper_layouth:
                // showOrHide gets the value from before the flip, but both of its branches run the
                // same steps, so each tap flips every panel according to its current visibility.
                if(isxianshi) {
                    showOrHide(isxianshi);
                    isxianshi=false;
                }else{
                    showOrHide(isxianshi);
                    isxianshi=true;
                }
                break;
            case R.id.paxyxqy_middle1_rh:
                // The current value is passed first and flipped afterwards; openV treats false as
                // "turn the sound on".
                if (ison) {
                    openV(ison);
                    ison = false;
                } else {
                    if (!ison) {
                        openV(ison);
                        ison = true;
                    }
                }
                break;
            case R.id.paxyxqy_middle2_rh:
                // Each step passes index to qiehuan before changing it. Taps therefore send
                // quality 0, then 3, then 1, and the fourth tap sends 0 again.
                if (index==0) {
                    qiehuan(index);
                    index++;
                } else if (index==1){
                    qiehuan(index);
                    index++;
                } else if (index==2) {
                    qiehuan(index);
                    index=0;
                }
                break;
            case R.id.paxyxqy_h_luxiang://是否录象
                // toggleRecording gets the value from before the flip: false starts a recording
                // and true ends it.
                if (isluxiang) {
                    toggleRecording(isluxiang);
                    isluxiang=false;
                } else {
                    if (!isluxiang) {
                        toggleRecording(isluxiang);
                        isluxiang=true;
                    }
                }
                break;
            case R.id.paxyxqy_h_jieping:
                // Snapshots go to a folder under the external storage root, which is created on
                // first use. A random UUID name keeps each snapshot from overwriting an earlier
                // one. The result arrives later through updateSnapShot.
                File file = new File(Environment.getExternalStorageDirectory(), "360CameraDemo");
                if (file != null) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mCameraPlayer.snapShot(file.getAbsolutePath(), UUID.randomUUID().toString());
                }
                break;
            case R.id.retry_ph:
                // Restarts playback on the same player; the status callbacks then move the loading
                // and retry views again.
                mCameraPlayer.startPlay();
                break;
            default:
                break;
        }
    }

    /**
     * 开始或结束录象
     *
     * @param isRecording 是否在录象
     */
    private void toggleRecording(boolean isRecording) {
        // Starting uses the same folder and the same random-UUID naming as snapshots, so
        // recordings and snapshots share one directory. Ending stops the current recording, and
        // the result comes back through updateRecordStatus.
        if (!isRecording) {
            File file = new File(Environment.getExternalStorageDirectory(), "360CameraDemo");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                mCameraPlayer.beginRecord(file.getAbsolutePath(), UUID.randomUUID().toString());
            }
            Toast.makeText(getActivity(),"开始录像",Toast.LENGTH_SHORT).show();
        } else {
            mCameraPlayer.endRecord();
            Toast.makeText(getActivity(),"结束录像",Toast.LENGTH_SHORT).show();
        }
    }

    /*
    ***切换模式
     */
    private void qiehuan(int mode) {

        // These checks read the index field rather than the mode parameter. onClick always passes
        // index before changing it, so both hold the same value. Mapping: 0 sends quality code 0,
        // 1 sends 3 and 2 sends 1, each with its own toast.
        if (index==0) {
            mCameraPlayer.changeQuality(0);
            Toast.makeText(getActivity(), "超清", Toast.LENGTH_SHORT).show();
        }
        if (index==1) {
            mCameraPlayer.changeQuality(3);
            Toast.makeText(getActivity(), "高清", Toast.LENGTH_SHORT).show();
        }
        if (index==2) {
            mCameraPlayer.changeQuality(1);
            Toast.makeText(getActivity(), "流畅", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开启或关闭声音
     *
     * @param ison 当前声音是否开启，false时开启声音，true时关闭声音
     */
    public void openV(boolean ison) {
        // false unmutes the player and true mutes it, with a matching toast either way.
        if (!ison) {
            mCameraPlayer.setMute(false);
            Toast.makeText(getActivity(),"声音开启",Toast.LENGTH_SHORT).show();
        } else {
            mCameraPlayer.setMute(true);
            Toast.makeText(getActivity(),"声音关闭",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the top bar, the left column and the right column alike. A visible panel has any
     * running animation cleared and plays its leave animation, and it is set GONE only when that
     * ends, so it stays on screen while it slides out. A hidden panel is made VISIBLE first so
     * that its entry animation can be seen.
     */
    protected void showOrHide(boolean isxs) {
        if (!isxs) {
            Animation animation;

            if (rl_camera_top.getVisibility() == View.VISIBLE) {
                rl_camera_top.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_top);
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
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_top);
                rl_camera_top.startAnimation(animation);
            }
            if (ll_paxy_ch.getVisibility() == View.VISIBLE) {
                ll_paxy_ch.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_left);
                animation.setAnimationListener(new AnimationImp() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        ll_paxy_ch.setVisibility(View.GONE);
                    }
                });
                ll_paxy_ch.startAnimation(animation);
            } else {
                ll_paxy_ch.setVisibility(View.VISIBLE);
                ll_paxy_ch.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_left);
                ll_paxy_ch.startAnimation(animation);
            }
            if (ll_paxy_h_rth.getVisibility() == View.VISIBLE) {
                ll_paxy_h_rth.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_right);
                animation.setAnimationListener(new AnimationImp() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        ll_paxy_h_rth.setVisibility(View.GONE);
                    }
                });
                ll_paxy_h_rth.startAnimation(animation);
            } else {
                ll_paxy_h_rth.setVisibility(View.VISIBLE);
                ll_paxy_h_rth.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_right);
                ll_paxy_h_rth.startAnimation(animation);
            }
        } else {
            // Same steps as the branch above, panel by panel.
            Animation animation;

            if (rl_camera_top.getVisibility() == View.VISIBLE) {
                rl_camera_top.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_top);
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
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_top);
                rl_camera_top.startAnimation(animation);
            }
            if (ll_paxy_ch.getVisibility() == View.VISIBLE) {
                ll_paxy_ch.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_left);
                animation.setAnimationListener(new AnimationImp() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        ll_paxy_ch.setVisibility(View.GONE);
                    }
                });
                ll_paxy_ch.startAnimation(animation);
            } else {
                ll_paxy_ch.setVisibility(View.VISIBLE);
                ll_paxy_ch.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_left);
                ll_paxy_ch.startAnimation(animation);
            }
            if (ll_paxy_h_rth.getVisibility() == View.VISIBLE) {
                ll_paxy_h_rth.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_leave_from_right);
                animation.setAnimationListener(new AnimationImp() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        ll_paxy_h_rth.setVisibility(View.GONE);
                    }
                });
                ll_paxy_h_rth.startAnimation(animation);
            } else {
                ll_paxy_h_rth.setVisibility(View.VISIBLE);
                ll_paxy_h_rth.clearAnimation();
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.option_entry_from_right);
                ll_paxy_h_rth.startAnimation(animation);
            }
        }
    }

    /**
     * A no-op listener, so the anonymous subclasses in showOrHide need to override only
     * onAnimationEnd.
     */
    private class AnimationImp implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released before the video view, and both are released before
        // super.onDestroyView.
        if (mCameraPlayer != null) {
            mCameraPlayer.onDestroy();
        }
        mVideoView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The video view is shown and resumed before playback starts, so it is ready to draw the
        // first frames.
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.onResume();
        mCameraPlayer.startPlay();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Playback stops before the video view pauses, the reverse of the order in onResume.
        mCameraPlayer.stopPlay();
        mVideoView.onPause();
        super.onPause();
    }

    /**
     * An inner class, so its callbacks can reach the fragment's views and player directly.
     */
    class MyPlayCallback implements PlayerCallback {

        /**
         * The last status received; reUpdatePlayStatus replays it.
         */
        private PlayEnums.PlayStatus mCurrPlayStatus;

        /**
         * Re-applies the view changes for the last stored status, with an empty message.
         */
        public void reUpdatePlayStatus() {
            updatePlayStatus(mCurrPlayStatus, "");
        }

        @Override
        public void updatePlayTime(long time) { // 实时获取播放时间戳
            // 时间轴在本页面未创建
            if (mTimeLineView != null) {
                mTimeLineView.updateTime(time);
            }
        }

        @Override
        public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg) { // 实时状态回调
            // Stored before the switch so that reUpdatePlayStatus can repeat it later.
            mCurrPlayStatus = playStatus;
            Log.d("PlayerCallback", "PlayerCallback updatePlayStatus:" + playStatus + " msg:" + msg + " sn:" + mCameraPlayer.getSn());
            // The connecting states show the loading view and hide retry; the failure states hide
            // loading and show retry; Playing hides both. Any other status leaves the views as
            // they are. INVISIBLE keeps the views' layout space.
            switch (playStatus) {
                case Unknown:
                case MasterConnecting:
                case PlayerConnecting:
                case PlayerWaiting:
                    mLoadingPb.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    break;
                case MasterFailed:
                case CameraOffline:
                case SoftSwitchOff:
                case PlayerFailed:
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case Playing:
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        /**
         * This and the remaining callbacks only log their values; quality, record and snapshot
         * results make no change to the screen.
         */
        @Override
        public void updateQualityMode(int mode) { // 画质回调
            Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + mode);
        }

        @Override
        public void updateStreamFlow(int kbps, int vfps) {
            Log.d("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:" + kbps + " dvfps:" + vfps);
        }

        @Override
        public void updateRecordStatus(boolean needWorkRecord, int code, String fileMsg, String filePath) {
            Log.d("PlayerCallback", "PlayerCallback updateCmdResult isRecord:" + needWorkRecord + " code:" + code + " msg:" + fileMsg + " filePath:" + filePath);
        }

        @Override
        public void updateRecordTime(int recordTime) { // 录制时长
            Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + recordTime);
        }

        @Override
        public void updateVolume(float volume) { // 音量
            Log.d("PlayerCallback", "PlayerCallback updateVolume:" + volume);
        }

        @Override
        public void notifyStreamBrake() {
            Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");
        }

        @Override
        public void updateSnapShot(int code, String desc, String filePath) { // 截图结果
            Log.d("PlayerCallback", "PlayerCallback errorCode:" + code + " errorMsg:" + desc + "updateSnapShot:" + filePath);
        }

    }

    /**
     * 时间轴监听
     */
    private class TimeLineNotify implements TimeLineView.OnTimeLineUpdateListener {

        @Override
        public void onUpdateTime(long time) {
        }

        @Override
        public void onMoving(long time) {
            Log.d("TimeLineNotify", "onMoving mCurrentTime:" + time);
        }

        /**
         * Seeks the player to the time picked on the timeline; the moving and update notices make
         * no call on the player.
         */
        @Override
        public void onChooseComplete(long time) {
            Log.d("TimeLineNotify", "onChooseComplete mCurrentTime:" + time);
            mCameraPlayer.setPlayTime(time);
        }

        @Override
        public void onChooseInvalid() {
            Log.d("TimeLineNotify", "onChooseInvalid ");
        }

        @Override
        public void onInterrupted(String reason) {
            Log.d("TimeLineNotify", "onInterrupted ");
        }

        @Override
        public void onCurrTimeAreaChanged(int prevSum, int currSum) {
            Log.d("TimeLineNotify", "onCurrTimeAreaChanged ");
        }

        /**
         * Left empty, so this notice has no effect.
         */
        @Override
        public void onGoon() {

        }

    }
}
