/*
 * Shows live video from the current IP camera and lets the user talk to it, switch sound off, take
 * pictures, record on the camera and pick a picture quality. onCreate schedules MSG_SHOW_PROGRESS
 * on msg_handler after 700 ms; handling it fetches the device from the application object, and
 * videoPlay starts the SDK player, whose OnVideoSucc callback enables the snapshot and record
 * buttons. Commands to the camera are byte packets built by YunCtrlDataControl and passed to
 * GlobalConfigure.mUser.setSdkTunnel for the current camera's dwDeviceID. Incoming tunnel data
 * goes from OnSdkTunnel to a YunCtrlDataDistribute holding msg_handler, whose echo cases update
 * the UI. The back key, the back image, the play button and a move to the background all run
 * StopDevice first, then wait waitTime before finishing or returning to MainActivity.
 */
package com.smarthome.ipcsheep.main.talk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.InfoWifi;
import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.control.YunCtrlDataConst;
import com.smarthome.ipcsheep.control.YunCtrlDataControl;
import com.smarthome.ipcsheep.control.YunCtrlDataDistribute;
import com.smarthome.ipcsheep.main.AbnormalLandingDialogActivity;
import com.smarthome.ipcsheep.main.MainActivity;
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;
import com.smarthome.ipcsheep.widget.MessageState;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * IPC摄像头监控界面
 */
public class IPCCameraActivity extends Activity implements DongCallback.DongAccountCallback,
        DongCallback.DongDeviceSettingCallback, View.OnClickListener {
    private final String TAG = "IPCCameraActivity";
    /**
     * Points to the most recently created instance; it is assigned in onCreate and not cleared
     * anywhere in this class, so it can still refer to a finished activity.
     */
    public static IPCCameraActivity theMonitorActivityInstance = null;
    /**
     * Non-null once videoPlay has started playback. onStop, the back image, StopDevice and
     * OnPlayError check it before clearing the talk and sound flags, and it is not set back to
     * null in this class.
     */
    private GetTSAsyncTask getTSTask = null;
    private SurfaceView mSurfaceView;//播放画面
    private boolean isVideo = false;//是否抓拍视频
    private boolean isAnswerOn = false;//是否开启说话
    /**
     * The voice button sets this true when it calls CloseSound and false when it calls OpenSound,
     * so true means sound is off; the talk button calls CloseSound again while it is true.
     */
    private boolean isHandfreeOn = false;//是否开启听筒
    /**
     * Set at the end of onCreate, before playback is under way, and cleared in StopDevice only
     * when getTSTask exists; it guards the SDK stop calls there.
     */
    private boolean isDeviceOn = false;//是否开启播放
    /**
     * Set only by OnVideoSucc. Snapshot, the snapshot button and the record button check it, and
     * StopDevice, the back image, onStop and OnPlayError clear it.
     */
    private boolean isVideoOn = false;//是否开启视频
    private int type = 1;//视频播放器面板的状态，1、开启视频按钮，2、关闭计时器、抓拍视频、说话按钮，3、开启说话按钮，4、关闭计时器、抓拍视频、说话按钮
    private DeviceInfo playDevice;//播放的设备
    /**
     * Delay in milliseconds after which ShowProgress finishes the activity and ShowProgressSkip
     * opens MainActivity; both pass 5000 to the dialog, so at 3500 the timer closes it first.
     */
    private int waitTime = 3500;//总时间
    /**
     * Receives the chronometer's text each time StopDevice runs.
     */
    private String Time;
    private Button btn_play;
    private Button btn_voice;
    private Button btn_answer;
    private Button btn_snapshot;
    private Button btn_videotape;
    private ImageView iv_back;//返回键，停止播放Device
    private ImageView iv_nature;
    private TextView tv_title;//标题
    private TextView tv_nature;
    private Chronometer chronometer;
    private LinearLayout ll_nature;//画质显示
    /**
     * 列表 弹出窗口
     * 包含画质三个
     **/
    private PopupWindow popupwindow;
    /**
     * The title and button frames are hidden together with the chronometer by gonebtn in landscape
     * and shown again by showbtn.
     */
    private FrameLayout fl_title;
    private FrameLayout fl_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView comes after requestWindowFeature, because Android allows window features
        // to be requested only before content is added.
        setContentView(R.layout.activity_ipc_camera);
        // Published before any playback starts, so other classes can reach the screen while it is
        // still loading.
        theMonitorActivityInstance = this;
        btn_play = (Button) findViewById(R.id.activity_ipc_camera_btn_play);
        iv_back = (ImageView) findViewById(R.id.activity_ipc_camera_iv_back);
        btn_voice = (Button) findViewById(R.id.activity_ipc_camera_btn_voice);
        tv_title = (TextView) findViewById(R.id.activity_ipc_camera_tv_title);
        btn_answer = (Button) findViewById(R.id.activity_ipc_camera_btn_answer);
        ll_nature = (LinearLayout) findViewById(R.id.activity_ipc_camera_ll_nature);
        tv_nature = (TextView) findViewById(R.id.activity_ipc_camera_tv_nature);
        iv_nature = (ImageView) findViewById(R.id.activity_ipc_camera_iv_nature);
        btn_snapshot = (Button) findViewById(R.id.activity_ipc_camera_btn_snapshot);
        btn_videotape = (Button) findViewById(R.id.activity_ipc_camera_btn_videotape);
        mSurfaceView = (SurfaceView) findViewById(R.id.activity_ipc_camera_videoSurfaceView);
        chronometer = (Chronometer) findViewById(R.id.activity_ipc_camera_chronometer);
        fl_title = (FrameLayout) findViewById(R.id.activity_ipc_camera_fl_title);
        fl_btn = (FrameLayout) findViewById(R.id.activity_ipc_camera_fl_btn);

        // Six identical pulse sets are built, one per wave view, so each view can run its own copy
        // with a different start time.
        mAnimationSet1 = initAnimationSet();
        mAnimationSet2 = initAnimationSet();
        mAnimationSet3 = initAnimationSet();
        mAnimationSet4 = initAnimationSet();
        mAnimationSet5 = initAnimationSet();
        mAnimationSet6 = initAnimationSet();

        // Keeps the display awake while this window is shown, so a long live view is not ended by
        // the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mWave1 = (ImageView) findViewById(R.id.activity_ipc_camera_ib_wave1);
        mWave2 = (ImageView) findViewById(R.id.activity_ipc_camera_ib_wave2);
        mWave3 = (ImageView) findViewById(R.id.activity_ipc_camera_ib_wave3);
        mWave4 = (ImageView) findViewById(R.id.activity_ipc_camera_ib_wave4);
        mWave5 = (ImageView) findViewById(R.id.activity_ipc_camera_ib_wave5);
        mWave6 = (ImageView) findViewById(R.id.activity_ipc_camera_ib_wave6);

        iv_back.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_voice.setOnClickListener(this);
        ll_nature.setOnClickListener(this);
        btn_answer.setOnClickListener(this);
        btn_snapshot.setOnClickListener(this);
        btn_videotape.setOnClickListener(this);
        // GlobalConfigure.currentCamera must be set before this activity starts; it is read here
        // and by every packet sender for its dwDeviceID.
        tv_title.setText(GlobalConfigure.currentCamera.DeviceName);
        // The starting orientation decides whether the title bar, the button frame and the
        // chronometer are visible; isLandscape treats every orientation other than landscape as
        // portrait.
        if (isLandscape()) {//横屏幕
            gonebtn();
        } else {//竖屏幕
            showbtn();
        }

		/*控制回调的Handler*/
        msg_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PublicMSG.MSG_CMD_ECHO:
                        // Echo messages carry the command in EchoCmd and its results in EchoRet
                        // fields of the message data; commands without a case here are ignored.
                        switch (msg.getData().getInt("EchoCmd")) {
                            case YunCtrlDataConst.Cmd_IPC_StartRecord:
                                // For Cmd_IPC_StartRecord, only EchoRet1 of 0 starts the recording timer,
                                // the wave animation and the recording icon. 1, 2 and every other
                                // value only show their own failure toast.
                                if (msg.getData().getInt("EchoRet1") == 0) {
                                    startTimer();
                                    isStop = false;
                                    isVideo = true;
                                    showWaveAnimation1();
                                    isShow = true;
                                    // Moves the panel state to its recording variant, 1 to 2 and 3
                                    // to 4. Here type is the field, because the local of the same
                                    // name is declared only in the later case of this switch.
                                    if (type == 1) {//开启视频视频按钮
                                        type = 2;
                                    } else if (type == 3) {
                                        type = 4;
                                    }
                                    //抓拍视频按钮
                                    btn_videotape.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    btn_videotape.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ipc_transcribe, 0, 0);
                                } else if (msg.getData().getInt("EchoRet1") == 1) {
                                    PublicFuns.showToast(IPCCameraActivity.this, getString(R.string.IPC_Camera_video_failed));
                                } else if (msg.getData().getInt("EchoRet1") == 2) {
                                    PublicFuns.showToast(IPCCameraActivity.this, getString(R.string.IPC_Camera_video_failed1));
                                } else {
                                    PublicFuns.showToast(IPCCameraActivity.this, getString(R.string.IPC_Camera_video_failed2));
                                }
                                break;
                            case YunCtrlDataConst.Cmd_IPC_GetVideoAttr:
                                // This local shadows the panel-state field, so the field is left
                                // as it is. EchoRet10 of 1 and 2 pick the lc and bq label and
                                // icon, and any other value, 0 included, falls to gq; ShowLC,
                                // ShowBQ and ShowGQ send 1, 2 and 3 as their last argument.
                                int type = msg.getData().getInt("EchoRet10");
                                if (type == 1) {
                                    tv_nature.setText(getString(R.string.item_popupwindow_ipc_lc));
                                    iv_nature.setBackgroundResource(R.drawable.ipc_lc);
                                } else if (type == 2) {
                                    tv_nature.setText(getString(R.string.item_popupwindow_ipc_bq));
                                    iv_nature.setBackgroundResource(R.drawable.ipc_bq);
                                } else {//超清
                                    tv_nature.setText(getString(R.string.item_popupwindow_ipc_gq));
                                    iv_nature.setBackgroundResource(R.drawable.ipc_gq);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case PublicMSG.MSG_SHOW_PROGRESS:
                        // Asks the camera for its video attributes before playback starts, through
                        // the same SDK tunnel as every other command here.
                        byte[] data = YunCtrlDataControl.getIPCVideoAttr(GlobalConfigure.currentCamera.dwDeviceID);
                        GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, data);
                        // The device comes from the application object, not from currentCamera. If
                        // it is null, videoPlay only shows a toast, so getTSTask stays null and
                        // isVideoOn stays false.
                        playDevice = ((GlobalConfigure) IPCCameraActivity.this.getApplication()).getCamera();
                        videoPlay();
                        break;
                    // Posted by the recording TimerTask when isStop is set or after 120 ticks. A
                    // second post that arrives after recording has stopped finds isVideo false and
                    // only calls stopTimer again.
                    case PublicMSG.MSG_STOP_TIMER:
                        stopTimer();
                        if (isVideo) {
                            isVideo = false;
                            clearWaveAnimation1();
                            isShow = false;
                            isStop = true;
                            //停止录制
                            byte[] Data = YunCtrlDataControl.getIPCStopRecordStr();
                            // The null check guards only the stop packet; the timer, the wave and
                            // the flags above are reset either way.
                            if (GlobalConfigure.mUser != null) {
                                GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, Data);
                            }
                            //抓拍视频按钮
                            btn_videotape.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btn_videotape.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ipc_videotape, 0, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

		/*注册账号接口SDK回调*/
        if (GlobalConfigure.mUser != null) {
            // Registered here and again in onResume, so callbacks arrive from the first start
            // onward.
            GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
            GlobalConfigure.mUser.registerDongDeviceSettingCallbackListener(this);
        }

        // OnVideoSucc closes this dialog as soon as the first video arrives.
        PublicFuns.ShowProgressDialog(this, "", 2000);
        // Playback starts 700 ms later through message MSG_SHOW_PROGRESS on the main looper. The timer cancels
        // itself after its single run, while the progress dialog is given 2000 ms.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                msg_handler.sendEmptyMessage(PublicMSG.MSG_SHOW_PROGRESS);
                t.cancel();
            }
        }, 700);
        // Set before playback is under way, so StopDevice still sends its SDK stop calls if the
        // user leaves during the first 700 ms.
        isDeviceOn = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity in GlobalConfigure each time it comes to the front.
        GlobalConfigure.activity = this;

		/*注册账号接口SDK回调*/
        if (GlobalConfigure.mUser != null) {
            GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
            GlobalConfigure.mUser.registerDongDeviceSettingCallbackListener(this);
        }
        // Sends the storage card size request on every resume, including the first one right after
        // onCreate.
        GetIPCSDSize();
    }

    @Override
    protected void onStop() {
        // Playback is torn down here only when the app as a whole goes to the background; stopping
        // for another activity of this app leaves the stream running.
        boolean isBackground = PublicFuns.isApplicationBroughtToBackground(getApplicationContext());
        if (isBackground) {
            // As with the back image, the talk and sound flags are cleared only if playback was
            // started.
            if (getTSTask != null) {
                isAnswerOn = false;
                isHandfreeOn = false;
            }
            //销毁Surface
            StopDevice();
            isVideoOn = false;
            // ShowProgress sends the getIPCRestartStr packet and finishes the activity after
            // waitTime, so sending the app to the background ends this screen.
            ShowProgress(getString(R.string.IPC_Camera_stopdevice));
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // StopDevice may already have run on an exit path; if that call cleared isDeviceOn, this
        // call skips the SDK stop calls and repeats only the snapshot, timer and chronometer
        // steps.
        StopDevice();
        // Puts the audio mode back to normal and, if the speaker is on, restores the call volume
        // saved by OpenSpeaker.
        CloseSpeaker();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs only when the manifest lets the activity handle orientation changes itself.
        // Otherwise the activity is recreated and onCreate applies isLandscape.
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.e("onConfigurationChanged", "现在是竖屏");
                showbtn();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.e("onConfigurationChanged", "现在是横屏");
                gonebtn();
                break;
        }
    }

    /**
     * Makes the portrait controls visible; gonebtn is its exact reverse.
     */
    private void showbtn() {
        chronometer.setVisibility(View.VISIBLE);
        fl_btn.setVisibility(View.VISIBLE);
        fl_title.setVisibility(View.VISIBLE);
    }

    private void gonebtn() {
        chronometer.setVisibility(View.GONE);
        fl_btn.setVisibility(View.GONE);
        fl_title.setVisibility(View.GONE);
    }

    /**
     * 判断屏幕
     */
    private boolean isLandscape() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Portrait, square and undefined orientations all return false, so the controls are shown
        // in each of them.
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {//横屏
            return true;
        } else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {//竖屏
            return false;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed: the device stops at once, but the activity finishes
        // only after the ShowProgress delay. Key repeats, with a count above zero, go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            StopDevice();
            ShowProgress(getString(R.string.IPC_Camera_stopdevice));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The same tear-down as the background case of onStop.
            case R.id.activity_ipc_camera_iv_back:
                if (getTSTask != null) {
                    isAnswerOn = false;
                    isHandfreeOn = false;
                }
                StopDevice();
                isVideoOn = false;
                ShowProgress(getString(R.string.IPC_Camera_stopdevice));
                break;
            case R.id.activity_ipc_camera_ll_nature:
                // Each click inflates and shows a new quality popup anchored at the quality row.
                initmPopupWindowView(v);
                break;
            case R.id.activity_ipc_camera_btn_videotape:
                // Recording works only once OnVideoSucc has set isVideoOn. Starting only sends the
                // request; the UI changes when a reply with EchoRet1 of 0 arrives.
                if (isVideoOn) {
                    if (!isVideo) {//开启视频
                        //进行录制
                        byte[] Data = YunCtrlDataControl.getIPCStartRecordStr();
                        if (GlobalConfigure.mUser != null) {
                            GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, Data);
                        }
                    } else {
                        // Same stop sequence as message MSG_STOP_TIMER: the timer, the wave and the flags
                        // are reset, then the stop packet is sent.
                        stopTimer();
                        isVideo = false;
                        clearWaveAnimation1();
                        isShow = false;
                        isStop = true;
                        //停止录制
                        byte[] Data = YunCtrlDataControl.getIPCStopRecordStr();
                        if (GlobalConfigure.mUser != null) {
                            GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, Data);
                        }
                        //抓拍视频按钮
                        btn_videotape.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btn_videotape.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ipc_videotape, 0, 0);
                    }
                }
                break;
            case R.id.activity_ipc_camera_btn_snapshot:
                if (isVideoOn) {
                    // The picture taken here is only reported; unlike Snapshot, it is not renamed
                    // into the camera icon. A null name counts as failure.
                    String pictureName = GlobalConfigure.mUser.takePicture("SmartHomeIPCSheep");
                    if (pictureName != null) {
                        PublicFuns.showToast(this, getString(R.string.IPC_Camera_Photo_hint));
                    } else {
                        PublicFuns.showToast(this, getString(R.string.monitor_snapshot_fail));
                    }
                } else {
                    PublicFuns.showToast(this, getString(R.string.monitor_snapshot_fail));
                }
                break;
            case R.id.activity_ipc_camera_btn_answer:
                // Turning talk off restores listening: speaker and phone sound on,
                // realtimePlay(1), mic closed and stop(4), then the idle icon.
                if (isAnswerOn) {
                    clearWaveAnimation();
                    OpenSpeaker();
                    GlobalConfigure.mUser.openPhoneSound();
                    GlobalConfigure.mUser.realtimePlay(1);
                    GlobalConfigure.mUser.closePhoneMic();
                    GlobalConfigure.mUser.stop(4);
                    btn_answer.setBackgroundResource(R.drawable.ipc_answer);
                    isAnswerOn = false;
                    // While sound is off, CloseSound runs after either branch, so its
                    // closePhoneSound, stop(1), stop(4) and closePhoneMic calls are the last ones
                    // made.
                    if (isHandfreeOn) {
                        CloseSound();
                    }
                } else {
                    // Turning talk on starts waves 1 to 3, sets the panel state to 3, closes phone
                    // sound, opens the mic and calls realtimePlay(4).
                    showWaveAnimation();
                    type = 3;
                    GlobalConfigure.mUser.closePhoneSound();
                    GlobalConfigure.mUser.openPhoneMic();
                    GlobalConfigure.mUser.realtimePlay(4);
                    btn_answer.setBackgroundResource(R.drawable.ipc_answer2);
                    isAnswerOn = true;
                    if (isHandfreeOn) {
                        CloseSound();
                    }
                }
                break;
            case R.id.activity_ipc_camera_btn_play:
                StopDevice();
                // Unlike the back paths, this skips ReProgram and returns to MainActivity instead
                // of finishing.
                ShowProgressSkip(getString(R.string.IPC_Camera_stopdevice));
                break;
            case R.id.activity_ipc_camera_btn_voice:
                // OpenSound brings back whichever audio setup matches isAnswerOn; CloseSound shuts
                // both sound and mic.
                if (isHandfreeOn) {
                    OpenSound();
                    btn_voice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    btn_voice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ipc_voice2, 0, 0);
                    isHandfreeOn = false;
                } else {
                    CloseSound();
                    btn_voice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    btn_voice.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ipc_voice3, 0, 0);
                    isHandfreeOn = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取存储卡容量
     */
    private void GetIPCSDSize() {
        // Sends the size request and returns; nothing in this method waits for an answer.
        byte[] data = YunCtrlDataControl.getIPCSDSizeStr();
        if (GlobalConfigure.mUser != null) {
            GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, data);
        }
    }

    /**
     * Null until message MSG_SHOW_PROGRESS has been handled.
     */
    public DeviceInfo getDevice() {
        return playDevice;
    }

    private void videoPlay() {
        // Without a device the task is not created, so later checks on getTSTask skip their flag
        // clearing.
        if (playDevice == null) {
            Toast.makeText(this, getString(R.string.monitor_select_device), Toast.LENGTH_SHORT).show();
            return;
        }

        // Creating the task registers it for device callbacks and calls startPlayDevice with
        // mSurfaceView; playDevice then issues the realtimePlay and sound calls for that stream.
        getTSTask = new GetTSAsyncTask();
        playDevice();
    }

    /**
     * realtimePlay(2) is issued before realtimePlay(1), and OpenSpeaker then puts the call stream
     * on the loudspeaker at its maximum volume.
     */
    public void playDevice() {
        /*播放视频，从缓冲中取出数据进行解码，显示*/
        GlobalConfigure.mUser.realtimePlay(2);
        GlobalConfigure.mUser.realtimePlay(1);
        /*打开说话功能*/
        GlobalConfigure.mUser.openPhoneSound();
        OpenSpeaker();
    }

    /**
     * Receives the device callbacks for one playback session. Its constructor both registers it
     * and starts the player, so it may be created only after playDevice has been set.
     */
    private class GetTSAsyncTask implements DongCallback.DongDeviceCallback {
        public GetTSAsyncTask() {
            GlobalConfigure.mUser.registerDongDeviceCallbackListener(this);
            GlobalConfigure.mUser.startPlayDevice(IPCCameraActivity.this, mSurfaceView, playDevice);
        }

        @Override
        public int OnConnect(int nType) {
            return 0;
        }

        @Override
        public int OnAuthenticate(int nType) {
            Log.i("---------TAG", "----认证成功会回调两次---");
            // Requests audio quality, BCHS and quality from the SDK after authentication; the
            // activity's OnGetAudioQuality, OnGetBCHS and OnGetQuality return 0 without using
            // their values.
            GlobalConfigure.mUser.GetAudioQuality();
            GlobalConfigure.mUser.GetBCHS();
            GlobalConfigure.mUser.GetQuality();
            return 0;
        }

        @Override
        public int OnTrafficStatistics(float upload, float download) {
            return 0;
        }

        @Override
        public int OnViewError(int nErrNo) {
            // Any error number closes the activity directly, without StopDevice, so no icon
            // snapshot or getIPCRestartStr packet is sent.
            IPCCameraActivity.this.finish();
            return 0;
        }

        @Override
        public int OnVideoSucc() {
            // Closes the dialog opened in onCreate once the first video arrives, before its 2000
            // ms run out.
            PublicFuns.closeProgressDialog();
            isVideoOn = true;
            // The chronometer restarts from zero at first video, and isVideoOn now allows snapshots and
            // recording.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            return 0;
        }

        @Override
        public int OnPlayError(int nReason, String username) {
            // Only reason 2 is acted on; every other reason is ignored and playback goes on. The
            // device is stopped through the SDK directly, skipping the snapshot, timer and
            // chronometer steps of StopDevice.
            if (nReason == 2) {
                if (getTSTask != null) {
                    isAnswerOn = false;
                    isHandfreeOn = false;
                }
                if (GlobalConfigure.mUser != null) {
                    GlobalConfigure.mUser.stopDevice();
                }
                btn_answer.setBackgroundResource(R.drawable.talk_answer);
                isVideoOn = false;
                IPCCameraActivity.this.finish();
            }
            return 0;
        }
    }

    /**
     * Each of the three option rows sends its quality setting, updates the label at once and
     * dismisses the popup.
     */
    public void initmPopupWindowView(View view) {
        // 获取自定义布局文件的视图
        View customView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.item_popupwindow_ipc1, null, false);
        // 创建PopupWindow实例，宽高自适应
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being outside-touchable and focusable, with a background drawable set, lets a touch
        // outside the popup dismiss it.
        popupwindow.setOutsideTouchable(true);
        popupwindow.setFocusable(true);
        //设置PopUpWindow的背景颜色
        popupwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //将窗口显示在下方
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Places the popup two thirds of the way down the anchor: a row at y 300 that is 90 high
        // gives 300 + 90 - 30 = 360.
        popupwindow.showAtLocation(view, Gravity.TOP,
                location[0], location[1] + view.getHeight() - (view.getHeight() / 3));

        LinearLayout ll_gq = (LinearLayout) customView.findViewById(R.id.item_popupwindow_ipc_ll_gq);
        LinearLayout ll_bq = (LinearLayout) customView.findViewById(R.id.item_popupwindow_ipc_ll_bq);
        LinearLayout ll_lc = (LinearLayout) customView.findViewById(R.id.item_popupwindow_ipc_ll_lc);

        ll_gq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowGQ();
                popupwindow.dismiss();
            }
        });

        ll_bq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowBQ();
                popupwindow.dismiss();
            }
        });

        ll_lc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowLC();
                popupwindow.dismiss();
            }
        });

        popupwindow.showAsDropDown(view);
    }

    private void Snapshot() {
        // Does anything only while isVideoOn is set, which is why StopDevice calls it before
        // clearing that flag. Any exception is caught and ignored, so StopDevice always goes on to
        // stop the device.
        if (isVideoOn) {
            try {
                String pictureName = GlobalConfigure.mUser.takePicture("SmartHomeIPCSheep");
                if (!pictureName.equals("")) {
                    File file = new File(GlobalConfigure.IPC_IconPortraits + pictureName);
                    if (file.exists()) {
                        String path1 = GlobalConfigure.IPC_IconPortraits;
                        String path2 = ".jpg";
                        String[] str = null;
                        // Only the text before the first underscore is kept: a name "A_B" becomes
                        // <IPC_IconPortraits>/A.jpg. A name without an underscore
                        // keeps its whole text.
                        str = pictureName.split("_");
                        Log.i("TAG", "str[0]" + str[0]);
                        File filePath = new File(path1 + str[0] + path2);
                        // When the serial number equals the text before the underscore, the old
                        // icon and the target are the same file, so deleting it first frees the
                        // name for renameTo.
                        File oldIcon = new File(path1 + GlobalConfigure.currentCamera.DeviceSerialNO + path2);
                        if (oldIcon.exists()) {
                            oldIcon.delete();
                        }
                        file.renameTo(filePath);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void StopDevice() {
        //截图
        Snapshot();
        // The global play type goes back to PLATFORM on every call, even when the device was never
        // started.
        GlobalConfigure.play_type = MessageState.PlayType.PLATFORM;
        // Phone sound and stream operations 1 and 2 are stopped before the device itself.
        if (isDeviceOn) {
			/*关闭说话功能*/
            GlobalConfigure.mUser.closePhoneSound();
            /*停止当前操作*/
            GlobalConfigure.mUser.stop(1);
            GlobalConfigure.mUser.stop(2);
        }
        if (isDeviceOn) {
            // The flags, isDeviceOn included, are cleared only when getTSTask exists; without it
            // isDeviceOn stays true and a later call repeats the stop calls.
            if (getTSTask != null) {
                isAnswerOn = false;
                isHandfreeOn = false;
                isDeviceOn = false;
                isVideoOn = false;
            }
            /*停止播放Device*/
            if (GlobalConfigure.mUser != null) {
                GlobalConfigure.mUser.stopDevice();
            }
        }
        // Cancels any recording timer without sending a stop packet; that packet is sent only from
        // MSG_STOP_TIMER and the record button.
        stopTimer();

        // The text is read before the chronometer stops, so Time holds the elapsed live time, for
        // example 01:23.
        Time = chronometer.getText().toString();
        chronometer.stop();
    }

    /**
     * 顶部显示进度条
     */
    private void ShowProgress(String tip) {
        // Sends the getIPCRestartStr packet before the dialog appears. The TimerTask then closes
        // the dialog and finishes after waitTime, 3500 ms, on the Timer's own thread.
        ReProgram();
        PublicFuns.ShowProgressDialog(this, tip, 5000);
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                PublicFuns.closeProgressDialog();
                t.cancel();
                finish();
            }
        }, waitTime);
    }

    /**
     * 顶部显示进度条
     */
    private void ShowProgressSkip(String tip) {
        PublicFuns.ShowProgressDialog(this, tip, 5000);
        // After waitTime the task opens MainActivity with the skip extra from
        // GlobalConfigure.skip_video and does not call finish; with FLAG_ACTIVITY_CLEAR_TOP, a
        // MainActivity already in this task clears the activities above it, this one included.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                PublicFuns.closeProgressDialog();
                t.cancel();
                Bundle bu = new Bundle();
                bu.putString("skip", GlobalConfigure.skip_video);
                Intent intent = new Intent(IPCCameraActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bu);
                IPCCameraActivity.this.startActivity(intent);
            }
        }, waitTime);
    }

    /**
     * The three quality setters differ only in their last two arguments: 384 and 3 here, 384 and 2
     * in ShowBQ, 385 and 1 in ShowLC; Math.pow(2, 9) gives 512. The label changes right away,
     * without waiting for a reply.
     */
    private void ShowGQ() {//gq表示超清画质，lc表示流畅，型号为1，bq表示标清，型号为2.
        byte[] data = YunCtrlDataControl.getIPCSetVideoStr(GlobalConfigure.currentCamera.dwDeviceID, (int) Math.pow(2, 9), 50, 50, 50, 40, 0, 0, 0, 12, 384, 3);
        if (GlobalConfigure.mUser != null) {
            GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, data);
        }
        tv_nature.setText(getString(R.string.item_popupwindow_ipc_gq));
        iv_nature.setBackgroundResource(R.drawable.ipc_gq);
    }

    private void ShowBQ() {
        byte[] data = YunCtrlDataControl.getIPCSetVideoStr(GlobalConfigure.currentCamera.dwDeviceID, (int) Math.pow(2, 9), 50, 50, 50, 40, 0, 0, 0, 12, 384, 2);
        if (GlobalConfigure.mUser != null) {
            GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, data);
        }
        tv_nature.setText(getString(R.string.item_popupwindow_ipc_bq));
        iv_nature.setBackgroundResource(R.drawable.ipc_bq);
    }

    private void ShowLC() {
        byte[] data = YunCtrlDataControl.getIPCSetVideoStr(GlobalConfigure.currentCamera.dwDeviceID, (int) Math.pow(2, 9), 50, 50, 50, 40, 0, 0, 0, 12, 385, 1);
        if (GlobalConfigure.mUser != null) {
            GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, data);
        }
        tv_nature.setText(getString(R.string.item_popupwindow_ipc_lc));
        iv_nature.setBackgroundResource(R.drawable.ipc_lc);
    }

    /**
     * Called only from ShowProgress, so the back key, the back image and the background case send
     * this packet, while the play button does not.
     */
    private void ReProgram() {
        byte[] data = YunCtrlDataControl.getIPCRestartStr();
        if (GlobalConfigure.mUser != null) {
            GlobalConfigure.mUser.setSdkTunnel(GlobalConfigure.currentCamera.dwDeviceID, data);
        }
    }

    /**
     * 开关声音
     */
    public void OpenSound() {
		/*开启播放视频*/
        GlobalConfigure.mUser.realtimePlay(1);
        //说话的时候点击开关声音执行代码
        if (isAnswerOn) {
            // While talking, the same calls as turning talk on are made so the mic stays open;
            // otherwise the same calls as turning talk off, except OpenSpeaker.
            GlobalConfigure.mUser.closePhoneSound();
            GlobalConfigure.mUser.openPhoneMic();
            GlobalConfigure.mUser.realtimePlay(4);
        } else {
            GlobalConfigure.mUser.openPhoneSound();
            GlobalConfigure.mUser.closePhoneMic();
            GlobalConfigure.mUser.realtimePlay(1);
            GlobalConfigure.mUser.stop(4);
        }
    }

    /**
     * 关闭声音
     */
    public void CloseSound() {
		/*关闭说话功能，焦点标记*/
        GlobalConfigure.mUser.closePhoneSound();
        /*停止当前操作*/
        GlobalConfigure.mUser.stop(1);
        // Shuts playback sound and talk together: phone sound, stream operations 1 and 4, then the
        // mic.
        GlobalConfigure.mUser.stop(4);
        /*麦克风通道关闭*/
        GlobalConfigure.mUser.closePhoneMic();
    }

    /**
     * 开关扬声器
     */
    public void OpenSpeaker() {
        try {
            // MODE_IN_CALL is set on every call, even when the speaker is already on.
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Activity.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // The voice-call volume is saved so CloseSpeaker can restore it. It is saved only when
            // this call turns the speaker on, so a second call keeps the user's volume.
            if (!audioManager.isSpeakerphoneOn()) {
                currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setSpeakerphoneOn(true);
                // Flag 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CloseSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Activity.AUDIO_SERVICE);
            if (audioManager != null) {
                // MODE_NORMAL is set even when the speaker was not on; the volume is restored only
                // when it was.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    // Restores the volume saved by the OpenSpeaker that turned the speaker on.
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 声音动画
     */
    private AnimationSet mAnimationSet1;
    private AnimationSet mAnimationSet2;
    private AnimationSet mAnimationSet3;
    private AnimationSet mAnimationSet4;
    private AnimationSet mAnimationSet5;
    private AnimationSet mAnimationSet6;
    /**
     * Waves 1 to 3 pulse while talking and waves 4 to 6 while recording, each with its own
     * AnimationSet.
     */
    private ImageView mWave1;
    private ImageView mWave2;
    private ImageView mWave3;
    private ImageView mWave4;
    private ImageView mWave5;
    private ImageView mWave6;
    /**
     * Codes for the delayed starts posted to mHandler; waves 1 and 4 start at once and need no
     * message.
     */
    private static final int MSG_WAVE2_ANIMATION = 2;
    private static final int MSG_WAVE3_ANIMATION = 3;
    private static final int MSG_WAVE5_ANIMATION = 5;
    private static final int MSG_WAVE6_ANIMATION = 6;
    /**
     * Milliseconds between the starts of neighbouring waves; one pulse lasts OFFSET * 3 = 2400 ms,
     * so three waves start a third of a cycle apart.
     */
    private static final int OFFSET = 800;
    /**
     * A single flag for both wave groups, so clearing either group also stops pending delayed
     * starts of the other.
     */
    private boolean isShow = false;//是否显示动画


    /**
     * startTimer creates a new Timer after each stopTimer, because a cancelled java.util.Timer
     * cannot schedule again.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Bound to the main looper, so messages from TimerTask threads and from tunnel data are
     * handled on the UI thread. It is static and replaced in each onCreate, so the latest instance
     * handles them.
     */
    private static Handler msg_handler;
    /**
     * Set false when a recording starts and true when it stops; while it is true, each timer tick
     * posts MSG_STOP_TIMER.
     */
    private boolean isStop = true;/*停止视频*/
    /**
     * Call volume saved by OpenSpeaker and restored by CloseSpeaker; it is static, so all
     * instances share it.
     */
    private static int currVolume = 0;
    /**
     * Ticks of the recording timer; stopTimer resets it to 0.
     */
    private static int count = 0;//计时，超过计数次数则停止监听
    /**
     * Both values are milliseconds: the first tick comes 1000 ms after scheduling and later ticks
     * 1000 ms apart.
     */
    private static int delay = 1000;
    private static int period = 1000;

    /**
     * Created on the thread that constructs the activity, the main thread; it starts a delayed
     * wave only if isShow is still set when the message arrives.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_WAVE2_ANIMATION:
                    if (isShow) {
                        mWave2.setVisibility(View.VISIBLE);
                        mWave2.startAnimation(mAnimationSet2);
                    }
                    break;
                case MSG_WAVE3_ANIMATION:
                    if (isShow) {
                        mWave3.setVisibility(View.VISIBLE);
                        mWave3.startAnimation(mAnimationSet3);
                    }
                    break;
                case MSG_WAVE5_ANIMATION:
                    if (isShow) {
                        mWave5.setVisibility(View.VISIBLE);
                        mWave5.startAnimation(mAnimationSet5);
                    }
                    break;
                case MSG_WAVE6_ANIMATION:
                    if (isShow) {
                        mWave6.setVisibility(View.VISIBLE);
                        mWave6.startAnimation(mAnimationSet6);
                    }
                    break;
            }
        }
    };

    private AnimationSet initAnimationSet() {
        // AnimationSet(true) shares one interpolator: each wave grows from 1 to 2.3 times its size
        // around its centre while fading from 1.0 to 0.1 over 2400 ms, repeating until
        // clearAnimation.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2.3f, 1f, 2.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(OFFSET * 3);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(OFFSET * 3);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Starts wave 1 now and queues waves 2 and 3 at 800 and 1600 ms, spacing three rings evenly
     * across one 2400 ms pulse.
     */
    private void showWaveAnimation() {
        isShow = true;
        mWave1.setVisibility(View.VISIBLE);
        mWave1.startAnimation(mAnimationSet1);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, OFFSET * 2);
    }

    /**
     * The same staggered start for the recording waves 4 to 6.
     */
    private void showWaveAnimation1() {
        isShow = true;
        mWave4.setVisibility(View.VISIBLE);
        mWave4.startAnimation(mAnimationSet4);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE5_ANIMATION, OFFSET);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE6_ANIMATION, OFFSET * 2);
    }

    /**
     * Queued start messages are not removed; they are ignored unless a show call sets isShow again
     * before they arrive.
     */
    private void clearWaveAnimation() {
        isShow = false;
        mWave1.setVisibility(View.GONE);
        mWave2.setVisibility(View.GONE);
        mWave3.setVisibility(View.GONE);
        mWave1.clearAnimation();
        mWave2.clearAnimation();
        mWave3.clearAnimation();
    }

    private void clearWaveAnimation1() {
        isShow = false;
        mWave4.setVisibility(View.GONE);
        mWave5.setVisibility(View.GONE);
        mWave6.setVisibility(View.GONE);
        mWave4.clearAnimation();
        mWave5.clearAnimation();
        mWave6.clearAnimation();
    }

    private void startTimer() {
        // A second start reply finds the task already scheduled; it keeps running as it is.
        if (mTimerTask != null)
            return;
        if (mTimer == null)
            mTimer = new Timer();

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    count++;
                    // The task first runs after delay (1000 ms) and then every period (1000 ms),
                    // so count reaches 120 about 120 seconds after recording starts. Either that
                    // limit or a set isStop posts MSG_STOP_TIMER, which stops recording on the main thread.
                    if (isStop || count >= 120) {//设定停止时间
                        msg_handler.sendEmptyMessage(PublicMSG.MSG_STOP_TIMER);
                    }
                }
            };
        }

        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, delay, period);
    }

    private void stopTimer() {
        // Both timer and task are cancelled and nulled so startTimer builds fresh ones, and count
        // returns to 0 so the next recording gets the full 120 ticks.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        count = 0;
    }

    /**
     * Of the callbacks from here on, only OnSdkTunnel and OnLoginOtherPlace act; the others return
     * 0 and ignore their arguments.
     */
    @Override
    public int OnForgetPlatformWifi(int code) {
        return 0;
    }

    @Override
    public int OnGetAudioQuality(short quality) {
        return 0;
    }

    @Override
    public int OnGetBCHS(int bchs) {
        return 0;
    }

    @Override
    public int OnGetQuality(int quality) {
        return 0;
    }

    @Override
    public int OnSdkTunnel(int deviceID, byte[] data) {
        // Each packet gets a new YunCtrlDataDistribute holding msg_handler, and data is handled
        // whatever its deviceID.
        YunCtrlDataDistribute yun = new YunCtrlDataDistribute(msg_handler);
        yun.DataDistribute(data);
        return 0;
    }

    @Override
    public int OnSetAP(int code) {
        return 0;
    }

    @Override
    public int OnSetPlatformWifi(int code) {
        return 0;
    }

    @Override
    public int OnSetupError(int code) {
        return 0;
    }

    @Override
    public int OnWifiList(ArrayList<InfoWifi> wifiInfos) {
        return 0;
    }

    @Override
    public int OnAddDevice(int error, String deviceID) {
        return 0;
    }

    @Override
    public int OnAddDeviceUser(int error, int userID) {
        return 0;
    }

    @Override
    public int OnAuthenticate(InfoUser arg0) {
        return 0;
    }

    @Override
    public int OnCall(ArrayList<DeviceInfo> arg0) {
        return 0;
    }

    @Override
    public int OnConnect() {
        return 0;
    }

    @Override
    public int OnDelDevice(int arg0) {
        return 0;
    }

    @Override
    public int OnGetDeviceUserInfo(ArrayList<InfoUser> arg0) {
        return 0;
    }

    @Override
    public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
        return 0;
    }

    @Override
    public int OnLoginOtherPlace(String account) {
        // Builds the notice from the account and a string resource and opens
        // AbnormalLandingDialogActivity with it under the extra key str; playback is not stopped
        // here.
        final String str = account + getString(R.string.main_onloginotherplace);
        Intent intent = new Intent(IPCCameraActivity.this, AbnormalLandingDialogActivity.class);
        intent.putExtra("str", str);
        startActivity(intent);
        return 0;
    }

    @Override
    public int OnNewListInfo() {
        return 0;
    }

    @Override
    public int OnSetDeviceName(int arg0) {
        return 0;
    }

    @Override
    public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
        return 0;
    }

    @Override
    public int OnUserError(int arg0) {
        return 0;
    }

    @Override
    public int OnAddDeviceUser2(int errNo) {
        return 0;
    }

    @Override
    public int OnGetRegisterInfo(String data) {
        return 0;
    }

    @Override
    public int OnSetRegisterInfo(int errNo) {
        return 0;
    }
}
