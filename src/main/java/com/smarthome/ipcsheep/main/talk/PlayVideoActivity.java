/*
 * Plays back one recorded file from the camera in GlobalConfigure.currentCamera onto a
 * SurfaceView, with a seek bar, elapsed and total time, and a ripple animation. videoPlay builds a
 * GetTSAsyncTask, which starts the device view, and then sends a start-play command through the
 * SDK tunnel. Replies come back in OnSdkTunnel and are decoded onto msg_handler on the main
 * looper. The start-play reply sets the total length and starts a one-second progress thread. The
 * play button closes or reopens the streams, the back key and back button send stop and finish two
 * seconds later, and isPlaying is shared by the UI thread, the progress thread and the wave
 * handler.
 */
package com.smarthome.ipcsheep.main.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.smarthome.ipcsheep.pubs.PublicFuns;
import com.smarthome.ipcsheep.pubs.PublicMSG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays back a recorded file from the device chosen in GlobalConfigure.currentCamera, shows the video on a
 * SurfaceView and drives a seek bar and timer text while playing. It also receives the account and
 * device-setting callbacks of the shared GlobalConfigure.mUser.
 */
public class PlayVideoActivity extends Activity implements  DongCallback.DongAccountCallback, View.OnClickListener, DongCallback.DongDeviceSettingCallback {
	
	 private final String TAG  = "PlayVideoActivity";
	 /**
	  * Stays null unless videoPlay found a device; StopIPC tears down the streams, phone audio and
	  * device only when it is non-null.
	  */
	 private GetTSAsyncTask getTSTask = null;
	 /**
	  * Taken from the application's getCamera in onCreate; null makes videoPlay show a toast and
	  * start nothing.
	  */
	 private DeviceInfo playDevice = null;
	 private ImageButton ib_back;
	 private FrameLayout fl_title,fl_btn;
	 private TextView tv_ztime;
	 private ImageButton ib_play;
	 private SurfaceView mSurfaceView = null;
	 /**
	  * Starts true because onCreate begins playback at once; the progress loop, the wave handler
	  * and the seek listener all read it.
	  */
	 private boolean isPlaying = true;
	 /**
	  * Volatile so the progress thread sees each increment made by RunThread on the UI thread.
	  */
	 private volatile int runs = 0;
	 /**
	  * Static and replaced on every onCreate; OnSdkTunnel hands it to YunCtrlDataDistribute, so
	  * echoes go to the latest instance.
	  */
	 private static Handler msg_handler;
	 /**
	  * Voice-call volume saved by OpenSpeaker before it raises the stream to maximum; CloseSpeaker
	  * writes it back.
	  */
	 private static int  currVolume =0;
	 /**
	  * Current position in whole seconds, the same unit as the seek bar's progress.
	  */
	 private int stime = 0;
	 /**
	  * Total length in milliseconds from the start-play echo; stays 0 until that echo arrives.
	  */
	 private int ztime = 0;
	 private TextView tv_title,tv_stime,tv_play;
	private SeekBar seekbar;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		ib_back = (ImageButton)findViewById(R.id.activity_play_video_ib_back);
		tv_title = (TextView)findViewById(R.id.activity_play_video_tv_title);
		tv_stime = (TextView)findViewById(R.id.activity_play_video_tv_dtime);
		tv_ztime = (TextView)findViewById(R.id.activity_play_video_tv_ztime);
		mWave1 = (ImageView) findViewById(R.id.activity_play_video_iv_wave1);
		 mWave2 = (ImageView) findViewById(R.id.activity_play_video_iv_wave2);
		 mWave3 = (ImageView) findViewById(R.id.activity_play_video_iv_wave3);
		ib_play =(ImageButton) findViewById(R.id.activity_play_video_ib_play);
		tv_play =(TextView)findViewById(R.id.activity_play_video_tv_play);
		mSurfaceView = (SurfaceView)findViewById(R.id.activity_play_video_sv);
		seekbar = (SeekBar)this.findViewById(R.id.activity_play_video_seekBar);
		// currentCamera must be set before this activity starts, since its name here and its
		// dwDeviceID later are read without a null check.
		tv_title.setText(GlobalConfigure.currentCamera.DeviceName);
		fl_title = (FrameLayout)findViewById(R.id.activity_play_video_fl_title);
		fl_btn = (FrameLayout)findViewById(R.id.activity_play_video_fl_btn);
		// Sets the bars for the starting orientation; onConfigurationChanged handles later
		// rotations.
		if(isLandscape()){
			 gone();
			}else{
				 show();
				
			}
		
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		// Each wave view gets its own set so the three can be started at different times.
		mAnimationSet1 = initAnimationSet();
		mAnimationSet2 = initAnimationSet();
		mAnimationSet3 = initAnimationSet();
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The bar counts seconds but the seek command takes milliseconds, e.g. progress 75
				// gives 75000.
				int  seek = seekBar.getProgress()*1000;
				// Updating stime lets the progress thread continue counting from where the thumb
				// was dropped.
				stime = seekbar.getProgress();
				// While paused only the bar moves; the play button later restarts playback from
				// this bar position.
				if(isPlaying){
					SeekVideo(seek,GlobalConfigure.currentCamera.dwDeviceID);
				}
				
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is in seconds, so 75 shows as "01:15".
				tv_stime.setText(sTostr(progress));	
				// Reaching the last second (ztime/1000) starts the stop dialog, which finishes the
				// activity two seconds later.
				if(seekBar.getProgress()==ztime/1000){
					ShowProgress(getString(R.string.Play_Video_stopplayvideo));
				}			
			}
		});
		// Bound to the main looper so echo handling can update views whichever thread OnSdkTunnel
		// runs on.
		msg_handler = new Handler(Looper.getMainLooper()){

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case PublicMSG.MSG_CMD_ECHO:
					int msg_id = msg.getData().getInt("EchoCmd"); 
					switch (msg_id) {
					case YunCtrlDataConst.Cmd_IPC_StartPlay:
						// For start-play, EchoRet1 of 0 means failure; any other value is the file
						// length in milliseconds.
						int mEchoRet = msg.getData().getInt("EchoRet1");
						if(mEchoRet==0){
							PublicFuns.showToast(PlayVideoActivity.this, getString(R.string.PlayVideoActivity_StartPlay_failed));
							if(GlobalConfigure.mUser!=null){
								GlobalConfigure.mUser.stopDevice();
							}
							StopVideo(GlobalConfigure.currentCamera.dwDeviceID);
							finish();
                                return;
						}
						// Example: 125000 ms shows "/02:05" and gives the bar a maximum of 125.
						ztime=mEchoRet;
						int mEchoRet1 = msg.getData().getInt("EchoRet2");
						tv_ztime.setText("/"+msTostr(ztime));
						seekbar.setMax(ztime/1000);   
						isPlaying = true;
						// Playback resumed with the play button also reaches here, and the new run
						// number retires any older progress loop.
						RunThread();
						break;
					// The seek echo values are read but nothing is done with them.
					case YunCtrlDataConst.Cmd_IPC_RecordSeek:
						int mEchoRet2 =  msg.getData().getInt("EchoRet1");
						int mEchoRet3 =  msg.getData().getInt("EchoRet2");
						
						break;
						
					}
				break;
				}
			};
		};
		// Listeners are registered here and again in onResume, so they are in place on every
		// return to the foreground.
		if(GlobalConfigure.mUser != null){
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
			GlobalConfigure.mUser.registerDongDeviceSettingCallbackListener(this);
		}
		playDevice = ((GlobalConfigure) getApplication()).getCamera();
		videoPlay();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume makes this activity the one stored in GlobalConfigure.activity.
		GlobalConfigure.activity = this;
		if(GlobalConfigure.mUser != null){
			GlobalConfigure.mUser.registerDongAccountCallbackListener(this);
			GlobalConfigure.mUser.registerDongDeviceSettingCallbackListener(this);
		}
	}
	@Override
	protected void onStop() {
		// Acts only when the whole app goes to the background; it then pauses exactly as the play
		// button would, so the streams stop.
		boolean isBack = PublicFuns.isApplicationBroughtToBackground(getApplicationContext());
		if(isBack ){
			if(isPlaying){
				tv_play.setVisibility(View.GONE);
				clearWaveAnimation();
				isPlaying = false;
				CloseSpyp();
				ib_play.setBackgroundResource(R.drawable.ipc_play);
			}
		}
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onDestroy() {
		// Puts the audio mode back to normal and restores the saved voice-call volume.
		CloseSpeaker();
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);   
		    // Landscape hides the title and button bars and portrait shows them again; any other
		    // orientation leaves them as they are.
		    switch (newConfig.orientation)   
		    {   
		    case Configuration.ORIENTATION_LANDSCAPE:
		    	 Log.e("onConfigurationChanged", "现在是横屏");
		        gone();
		        break;   
		    case Configuration.ORIENTATION_PORTRAIT:
		    	Log.e("onConfigurationChanged", "现在是竖屏");//竖屏
		    	show();
		        break;   
		    }   
	}
	private void show(){
		
		fl_btn.setVisibility(View.VISIBLE);
		fl_title.setVisibility(View.VISIBLE);
	}
	private void gone(){
		
		
		fl_btn.setVisibility(View.GONE);
		fl_title.setVisibility(View.GONE);
	}
	private boolean isLandscape(){
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
	    int ori = mConfiguration.orientation; //获取屏幕方向
	    if(ori == Configuration.ORIENTATION_LANDSCAPE){
	        return true;
	    }else if(ori == Configuration.ORIENTATION_PORTRAIT){
	        return false;
	    }
	    // An undefined or square orientation counts as not landscape, so the bars stay visible.
	    return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Only the first press is handled; it sends stop and schedules the finish, and returning
		// true keeps the system from closing the activity at once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			StopIPC();
			ShowProgress(getString(R.string.Play_Video_stopplayvideo));
	        b= true;
	    } else {
	            b= super.onKeyDown(keyCode, event);
        }
		return b;
	}
	/**
	 * Time of the last play-button tap that was acted on.
	 */
	private long lastClickTime = 0L;
	/**
	 * A tap is ignored unless more than 700 ms have passed, e.g. last accepted at 10000 and next
	 * at 10500 gives 500, which is ignored.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 700;
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Does the same as the back key: stop, then close after two seconds.
		case R.id.activity_play_video_ib_back:
			StopIPC();	
			ShowProgress(getString(R.string.Play_Video_stopplayvideo));
			break;
		case R.id.activity_play_video_ib_play:
			long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
              //监控开关
    			if(isPlaying){
    				// Pause: hide the label, stop the waves, close streams and speaker, and switch
    				// the icon to play.
    				tv_play.setVisibility(View.GONE);
	        		clearWaveAnimation();
    				isPlaying = false;
    				CloseSpyp();
    				ib_play.setBackgroundResource(R.drawable.ipc_play);
    			}else{
	        		// Resume: playback restarts at the bar position with the same file, e.g.
	        		// progress 30 sends 30000 ms; the progress loop resumes when the start-play
	        		// echo calls RunThread.
	        		showWaveAnimation();
    				tv_play.setVisibility(View.VISIBLE);
    				int  seek = seekbar.getProgress()*1000;
    				PlayVideo(seek,GlobalConfigure.list.getfilename(),GlobalConfigure.currentCamera.dwDeviceID);
    				OpenSpyp();
    				isPlaying = true;
    				ib_play.setBackgroundResource(R.drawable.ipc_stop1);
    			}
                
               
            }
			
			break;

		default:
			break;
		}
	}
	
	private ImageView mWave1;
	private ImageView mWave2;
	private ImageView mWave3;
     /**
      * Waves start 800 ms apart and each cycle lasts 2400 ms, so the three starts at 0, 800 and
      * 1600 ms are evenly spaced over one cycle.
      */
     private static final int OFFSET = 800;
	 private  AnimationSet mAnimationSet1;
	 private  AnimationSet mAnimationSet2;
	 private  AnimationSet mAnimationSet3;
	 /**
	  * What mHandler's messages mean: start the second or the third wave.
	  */
	 private static final int MSG_WAVE2_ANIMATION = 2;
		private static final int MSG_WAVE3_ANIMATION = 3;
		 /**
		  * Builds a set that grows the view from 1 to 2.3 times about its centre while fading from
		  * 1 to 0.1, both lasting 2400 ms and repeating forever, with one shared interpolator.
		  */
		 private  AnimationSet initAnimationSet() {
		        AnimationSet animationSet = new AnimationSet(true);

		        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2.3f, 1f, 2.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		        scaleAnimation.setDuration(OFFSET * 3);
		        scaleAnimation.setRepeatCount(Animation.INFINITE);

		        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);

		        alphaAnimation.setDuration(OFFSET * 3);
		        alphaAnimation.setRepeatCount(Animation.INFINITE);

		        animationSet.addAnimation(scaleAnimation);
		        animationSet.addAnimation(alphaAnimation);
		        return animationSet;
		    }
	 //开始涟漪动画
	    private void showWaveAnimation() {
	    	// Set before posting the delayed messages so that they pass the isPlaying check in
	    	// mHandler when they arrive.
	    	isPlaying = true;
	        mWave1.setVisibility(View.VISIBLE);
	        mWave1.startAnimation(mAnimationSet1);

	        // Waves 2 and 3 start after one and two OFFSETs, giving the staggered ripple.
	        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
	        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, OFFSET * 2);
	    }

	    //结束涟漪动画
	    private void clearWaveAnimation() {
	    	// Clearing isPlaying makes any still-pending wave 2 or 3 message do nothing when it
	    	// fires.
	    	isPlaying = false;
	        mWave1.setVisibility(View.GONE);
	        mWave2.setVisibility(View.GONE);
	        mWave3.setVisibility(View.GONE);
	        mWave1.clearAnimation();
	        mWave2.clearAnimation();
	        mWave3.clearAnimation();
	    }
	    /**
	     * Created while the activity is constructed on the main thread, so it runs on that looper
	     * and may touch the wave views.
	     */
	    private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case MSG_WAVE2_ANIMATION:
	                	if(isPlaying ){
		                    mWave2.setVisibility(View.VISIBLE);
		                    mWave2.startAnimation(mAnimationSet2);
	                	}
	                    break;
	                case MSG_WAVE3_ANIMATION:
	                	if(isPlaying ){
		                    mWave3.setVisibility(View.VISIBLE);
		                    mWave3.startAnimation(mAnimationSet3);
	                	}
	                    break;
	            	
	            }
	        }
	    };
	    /**
		 * 显示进度对话框，两秒后关闭页面
		 * 
		 * @param msg
		 */
	private void ShowProgress(String msg){
		// The dialog is given 5000 ms, but the timer below closes it and finishes the activity
		// after 2000 ms.
		PublicFuns.ShowProgressDialog(PlayVideoActivity.this, msg, 5000);
		final Timer timer = new Timer();
		// The task runs on the Timer's own background thread; cancelling the timer lets that
		// thread end after this single run.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				PublicFuns.closeProgressDialog();

				timer.cancel();
				finish();
			}
		}, 2000);
	}
 /**
	 * 开启线程
	 */

		private void RunThread(){
			// Moves the bar forward one second per loop, starting from stime, which a seek may
			// have changed. The loop ends when isPlaying turns false, which StopVideo or StopIPC
			// do at the end position, or when a later RunThread starts its own loop.
			final int loop = ++runs;
			new Thread(){
				public void run() {
					try {
						while(isPlaying && loop == runs){
							// Shows the current second first, then sleeps, so the bar advances one
							// step per second.
							seekbar.setProgress(stime);
							// Stops at the last second, e.g. ztime 125000 stops when stime reaches
							// 125.
							if(stime==ztime/1000){
								StopIPC();
								isPlaying = false;
							}
							sleep(1000);
							stime++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		/**
		* 打开商亮对讲和双向对讲
		*/
		private void OpenSpyp() {
			// Reopens the same two streams that CloseSpyp stops, then turns on the speaker.
			GlobalConfigure.mUser.realtimePlay(2);
			GlobalConfigure.mUser.realtimePlay(1);
			OpenSpeaker();

		}
		/**
		* 关闭商亮对讲和双向对讲
		*/
		private void CloseSpyp() {
			GlobalConfigure.mUser.stop(1);
			GlobalConfigure.mUser.stop(2);
			CloseSpeaker();
		}

	 /**
		 * 关闭对讲
		 */
		public void StopIPC() {
			 // The stop command is always sent and isPlaying cleared; the stream, phone audio and
			 // device teardown follows only if videoPlay created getTSTask.
			 StopVideo(GlobalConfigure.currentCamera.dwDeviceID);
			if(getTSTask != null){
				GlobalConfigure.mUser.stop(1);
				GlobalConfigure.mUser.stop(2);
				GlobalConfigure.mUser.stop(4);
				GlobalConfigure.mUser.closePhoneMic();
				GlobalConfigure.mUser.closePhoneSound();
				if(GlobalConfigure.mUser != null){
					GlobalConfigure.mUser.stopDevice();
				}
			}
		}
	 /**
	 * 开始播放
	 * 
	 * @param val
	 */
	private void PlayVideo(int val,String name,int id) {
		// Builds the start-play command from the offset in milliseconds and the file name; the
		// device's reply comes back through OnSdkTunnel as a start-play echo.
		byte[] data = YunCtrlDataControl.getIPCStartPlayStr(val,name);
		Log.i("TAG", "val="+String.valueOf(val)+"   name="+String.valueOf(name));
		if(GlobalConfigure.mUser != null){
			GlobalConfigure.mUser.setSdkTunnel(id, data);
		}
	}

	/**
	 * 停止播放
	 */
	private void StopVideo(int id) {
		byte[] data = YunCtrlDataControl.getIPCStopPlayStr();
		if(GlobalConfigure.mUser != null){
			GlobalConfigure.mUser.setSdkTunnel(id, data);
		}
		// Cleared even without a user, so the progress loop and wave messages still stop.
		isPlaying = false;
	}

	/**
	 * 拖动进度条
	 * 
	 * @param val
	 */
	private void SeekVideo(int val,int id) {
		// Offset is in milliseconds; the seek listener calls this only while playing, so the
		// running progress loop carries on.
		byte[] data = YunCtrlDataControl.getIPCRecordSeekStr(val
				);
		if(GlobalConfigure.mUser != null){
			GlobalConfigure.mUser.setSdkTunnel(id, data);
		}
		isPlaying = true;
	}
	
	
	/**
	 * 打开扬声器
	 */
	public void OpenSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			// Switches to in-call mode and saves the current voice-call volume; only if the
			// speaker was off is it turned on at maximum volume.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			currVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(
						AudioManager.STREAM_VOICE_CALL,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						AudioManager.STREAM_VOICE_CALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭扬声器
	 */
	public void CloseSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);	
			if (audioManager != null) {
				// Restores normal mode always, but puts back the saved volume only if the speaker
				// is still on.
				audioManager.setMode(AudioManager.MODE_NORMAL);
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL, currVolume,
							AudioManager.STREAM_VOICE_CALL);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 // 时间转字符串

 	private  String msTostr(int int_val) {
 	 String mstr ="00";
 	 String sstr ="00";
 		// Input is milliseconds, e.g. 125000 gives 125 s, then 2 min 5 s, then "02:05"; under 60 s
 		// the minutes stay 0.
 		int int_s = int_val / 1000;
 		int int_m = 0;
 		if(int_s>=60){
 			int_m = int_s / 60;
 			int_s = int_s % 60;
 		}
 		if(int_m>=10){
 			// Minutes have no upper limit, so 6000000 ms prints "100:00".
 			mstr = String.valueOf(int_m);
 		}else{
 			mstr = "0"+String.valueOf(int_m);
 		}
 		if(int_s>=10){
 			sstr = String.valueOf(int_s);
 		}else{
 			sstr = "0"+String.valueOf(int_s);
 		}
 		
 		return mstr+":"+sstr;
 	}
 // 时间转字符串

 		private  String sTostr(int int_val) {
 		 String mstr ="00";
 		 String sstr ="00";
 		// Input is whole seconds, e.g. 75 gives "01:15" and 0 gives "00:00".
 		int int_m = int_val / 60;
 		int int_s = int_val % 60;
 			if(int_m==0){
 				mstr="00:";
 			}else{
 				if(int_m>=10){
 	 				mstr = String.valueOf(int_m)+":";
 	 			}else{
 	 				mstr = "0"+String.valueOf(int_m)+":";
 	 			}
 			}
 			
 			if(int_s==0){
 				sstr = mstr+"00";
 			}else{
 				if(int_s>=10){
 	 				sstr = mstr+String.valueOf(int_s);
 	 			}else{
 	 				sstr = mstr+"0"+String.valueOf(int_s);
 	 			}
 			}
 			
 			
 		
 		return sstr;
 	}


	/**
	 * Returns the device chosen in onCreate, or null if none was set.
	 */
	public DeviceInfo getDevice() {
		return playDevice;
	}

	// 录像回放处理
	private void videoPlay() {
		// With no device only a toast is shown; the activity stays open with nothing playing.
		if (playDevice == null) {
			PublicFuns.showToast(PlayVideoActivity.this, getString(R.string.monitor_select_device));
		} else {
			// Building the task registers it and starts the view first, so the view exists before
			// playDevice sends the start-play command.
			getTSTask = new GetTSAsyncTask();
			playDevice();
		}
	};
  
   public  void playDevice() {
	   // Initial playback always starts from offset 0; the streams, phone sound, speaker and waves
	   // are opened only if a user exists.
	   PlayVideo(0,GlobalConfigure.list.getfilename(),GlobalConfigure.currentCamera.dwDeviceID);
	   Log.i("=======playDevice","time=0"+"getfilename="+GlobalConfigure.list.getfilename()+"id="+GlobalConfigure.currentCamera.dwDeviceID);

		if(GlobalConfigure.mUser != null){
			GlobalConfigure.mUser.realtimePlay(2);
			GlobalConfigure.mUser.realtimePlay(1);
			GlobalConfigure.mUser.openPhoneSound();
			OpenSpeaker();
			showWaveAnimation();
		}
		
	}
	
	/**
	 * Device callback listener for this activity; only OnAuthenticate and OnPlayError do anything,
	 * the others return 0.
	 */
	private class GetTSAsyncTask implements DongCallback.DongDeviceCallback {
		
		/**
		 * Registering for device callbacks and starting the view on mSurfaceView happens as soon as
		 * the object is built in videoPlay.
		 */
		public GetTSAsyncTask(){
			GlobalConfigure.mUser.registerDongDeviceCallbackListener(this);
			GlobalConfigure.mUser.startPlayDevice(PlayVideoActivity.this, mSurfaceView, playDevice);
		}

		@Override
		public int OnConnect(int nType) {
			return 0;
		}

		@Override
		public int OnAuthenticate(int nType) {
			// Requests audio quality, GetBCHS and quality once authenticated; the activity's
			// OnGetAudioQuality, OnGetBCHS and OnGetQuality overrides return 0 without using the
			// values.
			GlobalConfigure.mUser.GetAudioQuality();
			GlobalConfigure.mUser.GetBCHS();
			GlobalConfigure.mUser.GetQuality();
			return 0;
		}

		@Override
		public int OnVideoSucc() {
			return 0;
		}

		@Override
		public int OnViewError(int nErrNo) {
			return 0;
		}

		@Override
		public int OnTrafficStatistics(float upload, float download) {
			return 0;
		}

		/**
		* 播放异常时的回调函数
		*/
		@Override 
		public int OnPlayError(int nReason, String username) {
			  // A reason of 2 closes the activity; every other reason is ignored.
			  if(nReason == 2){
				  finish();
			  }
		return 0;
		}
		
	}

	

	




	@Override
	public int OnSdkTunnel(int deviceId, byte[] data) {
		// Each tunnel packet gets a fresh distributor that decodes it and posts the result to
		// msg_handler; deviceId is not used.
		YunCtrlDataDistribute yun = new YunCtrlDataDistribute(msg_handler);
		yun.DataDistribute(data);
		return 0;
	}

	/**
	 * This and the remaining account and setting callbacks return 0 with no action; only
	 * OnSdkTunnel and OnLoginOtherPlace do anything.
	 */
	@Override
	public int OnDelDevice(int nRet) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int nRet, ArrayList<InfoDownloadUrl> listUrl) {
		return 0;
	}

	@Override
	public int OnAddDevice(int nRet, String deviceid) {
		return 0;
	}

	@Override
	public int OnGetRegisterInfo(String deviceId) {
		return 0;
	}

	@Override
	public int OnForgetPlatformWifi(int nRet) {
		return 0;
	}

	@Override
	public int OnSetupError(int nRet) {
		return 0;
	}

	@Override
	public int OnWifiList(ArrayList<InfoWifi> listWifi) {
		return 0;
	}

	@Override
	public int OnGetAudioQuality(short level) {
		return 0;
	}

	@Override
	public int OnGetQuality(int quality) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> list) {
		return 0;
	}

	@Override
	public int OnSetRegisterInfo(int arg0) {
		return 0;
	}





	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> list) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int nRet) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int nRet, int nUserId) {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser acount) {
		return 0;
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> list) {
		return 0;
	}

	@Override
	public int OnGetBCHS(int bchs) {
		return 0;
	}

	
	@Override
	public int OnSetAP(int nRet) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String string) {
		// Appends a localized message to the text from the SDK and passes it as the "str" extra to
		// the dialog activity.
		String str =string ;
		str+= getString(R.string.main_onloginotherplace);
		Intent intent = new Intent(PlayVideoActivity.this,
				AbnormalLandingDialogActivity.class);
		intent.putExtra("str", str);
		// This activity is not finished here; the dialog opens on top of it.
		startActivity(intent);
		return 0;
	}

	@Override
	public int OnUserError(int arg0) {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int nRet) {
		return 0;
	}





	@Override
	public int OnSetPlatformWifi(int nRet) {
		return 0;
	}

}
