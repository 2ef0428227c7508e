/*
 * Wraps one camera view session: it takes connect, authentication, video, audio, traffic and error
 * callbacks from the client view, draws video to a surface, plays decoded audio and can write
 * frames into an AVI file. Connect, authenticate, first-video, traffic and play-error events are
 * posted through the Handler, so the app sink gets them on the thread that built this object; each
 * one's payload is put in a field just before posting. initDeviceConfig must run before video
 * arrives, because OnVideoData, getBitmap, stopDevice and openRecord use the renderer, device and
 * surface it sets. Microphone audio goes the other way: the recorder calls audioRecord, which
 * passes the encoded data to the view.
 */
package com.melsatra.DongSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.Toast;

import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.IMobView;
import com.melsatra.MobileClientLib.InfoDevConnectSucc;
import com.melsatra.MobileClientLib.InfoDeviceConnect;
import com.melsatra.MobileClientLib.InfoMediaData;
import com.melsatra.MobileClientLib.MobClientSink;
import com.melsatra.viewSDK.AudioRecorder;
import com.melsatra.viewSDK.DealWithAudio;
import com.melsatra.viewSDK.SDOperation;
import com.melsatra.viewSDK.VideoDealWith;
import com.gViewerX.util.AVIContainer;
import com.gViewerX.util.StatFPS;
import com.vigocam.lib.AudioCodec;

import java.io.IOException;

public class DongDeviceBase implements MobClientSink.IMobViewSink ,  AudioRecorder.GsmCoderCallback{
    public final static int ViewType_RealTime = 0;
    public final static int ChannelType_Audio=1;
    public final static int ChannelType_Video=2;
    private Context context;
    private IMobUser mUser = null;
    private DongCallback.DongDeviceCallback mSink=null;
    protected IMobView mView = null;
    private VideoDealWith mSV=null;
    private DeviceInfo device=null;
    private DealWithAudio dealWithAudio = null;
    private AudioTrack mAudioTrack = null;
    /**
     * Holds each decoded audio packet. 320 bytes are 160 16-bit samples, which is 20 ms at the
     * track's 8000 Hz mono, and the whole buffer is written to the track each time.
     */
    byte[] audioData=new byte[320];
    private AudioCodec audio=null;
    private SurfaceView surfaceView=null;
    private StatFPS  statFPS=null;
    private int type;
    private String playErrorDevname="";
    private AudioRecorder mAudioRecorder=null;
    private AVIContainer aviContainer=null;
    private boolean isRecordOn=false;
    /**
     * Message codes the handler switches on. The handler reads the matching payload fields when it
     * runs, not when the message is posted.
     */
    private final int connectSuccWhat=0;
    private final int authenticateSuccWhat=1;
    private final int videosuccWhat=3;
    private final int trafficStatisticsWhat=4;
    private final int playErrorWhat=5;
    private float upload;
    private float download;
    private int playErrorReason;
    /**
     * Makes sure OnVideoSucc is posted once per initDeviceConfig, which resets it to false.
     */
    private boolean videoSucc=false;
    // Delivers the sink callbacks on the thread that created this object
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case connectSuccWhat:
                mSink.OnConnect(type);
                break;
            case authenticateSuccWhat:
                mSink.OnAuthenticate(msg.arg1);
                break;
            case videosuccWhat:
            	mSink.OnVideoSucc();
            	break;
            case trafficStatisticsWhat:
            	mSink.OnTrafficStatistics(upload, download);
            	break;
            case playErrorWhat:
            	mSink.OnPlayError(playErrorReason, playErrorDevname);
            	break;
            default:
                break;
            }
        }
    };
    /**
     * The result picks the echo-cancellation and AudioTrack paths in the constructor, which split
     * at API level 15.
     */
    public int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = android.os.Build.VERSION.SDK_INT;
        } 
        catch (NumberFormatException e) {}
        return version;
    }
    public DongDeviceBase(IMobUser tUser, DongCallback.DongDeviceCallback tSink ){
        mUser = tUser; 
        mSink = tSink;
        mView = new IMobView( mUser, this );
        audio=new AudioCodec();
        mAudioRecorder=AudioRecorder.getInstance();
        // Above level 15 the echo canceller and the playback track both use the recorder's audio
        // session id, tying playback to the microphone session. Lower levels get a track with no
        // session id and no canceller, so dealWithAudio stays null there.
        if(getAndroidSDKVersion()>15){
            dealWithAudio = new DealWithAudio();
            dealWithAudio.startTheEchoCancellation(mAudioRecorder.getAudioSessionId());
        }
        if(getAndroidSDKVersion()>15)
        {
        	// 8000 Hz mono 16-bit PCM in stream mode, with the smallest buffer the platform allows
        	// for that format.
        	mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                    AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM,mAudioRecorder.getAudioSessionId());   
        }else{
        	mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                    AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM); 
        }
        aviContainer=new AVIContainer();
        statFPS=new StatFPS();
    }
    @Override
    protected void finalize() {
        destroy();
    }
    public void destroy(){
        // Only the view is released here; the renderer, sound and mic have their own stop methods.
        mView.destroy();
    }
    public void initDeviceConfig(Context context,SurfaceView surfaceView,DeviceInfo device){
    	videoSucc=false;
    	this.context=context;
    	this.device=device;
    	this.surfaceView=surfaceView;
        // A new renderer is built on the surface's holder on each call and started at once;
        // stopDevice stops it and clears its queued frames.
        mSV = new VideoDealWith(context,surfaceView.getHolder());
        mSV.startRun();
    }
    public void stopDevice(){
        mSV.stopRun();
        mSV.videoList.clear();
    }
    public void openPhoneSound(){
        // The codec is opened before playback starts so OnAudioData can decode; closePhoneSound
        // closes both.
        audio.open();
        mAudioTrack.play();
    }
    public void closePhoneSound(){
    	if(mAudioTrack!=null){
    		audio.close();
            mAudioTrack.stop();
    	}
    }
    public void openPhoneMic(){
    	// Registers with the shared recorder so its encoded mic data reaches audioRecord;
    	// closePhoneMic removes the registration.
    	mAudioRecorder.addCallback(this);
    }
    public void closePhoneMic(){
    	if(mAudioRecorder!=null){
            mAudioRecorder.deleteCallback(this);
    	}
    }
    /**
     * flag picks ARGB_4444, at half the memory per pixel, over ARGB_8888. The result stays null
     * while either video dimension is 0 or no picture is there.
     */
    public Bitmap getBitmap(boolean flag) {
        Bitmap bitmap = null;
        // createBitmap needs at least width*height ints, e.g. 307200 for 640x480.
        int videopicture[]=mSV.getpicture();
        if (mSV.getAVIheight() != 0 && mSV.getAVIwidth() != 0) {
            if(flag){
                if (videopicture != null)
                    bitmap = Bitmap.createBitmap(videopicture,
                            mSV.getAVIwidth(), mSV.getAVIheight(),
                            Bitmap.Config.ARGB_4444);
                }
            else {
                if (videopicture != null)
                    bitmap = Bitmap.createBitmap(videopicture,
                            mSV.getAVIwidth(), mSV.getAVIheight(),
                            Bitmap.Config.ARGB_8888);
                }
        }
        return bitmap;
    }
    public int openRecord(){
        String filepath;
        int ret=0;
        try{
			// Returns -1 when there is no path or an IOException is thrown, and otherwise
			// openAVI's own code. The file is sized from the current video width and height and
			// the measured frame rate, so it takes the size of frames already received.
			filepath = SDOperation.recordAccess(device.DeviceName);
        	if (filepath == null) {
    			Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
    			ret=-1;
    		} else {
    			ret = aviContainer.openAVI(filepath, mSV.getAVIwidth(), mSV.getAVIheight(),statFPS.getFPS());
    			if(ret==0){
    				// OnVideoData writes frames only while this flag is true.
    				isRecordOn=true;
    			}
    		}
		} catch (IOException e) {
			e.printStackTrace();
			ret=-1;
		}
        return ret;
    }
    public void releaseTheEchoCancellation(){
    	// Same level check as the constructor, because dealWithAudio exists only above level 15.
    	if(getAndroidSDKVersion()>15){
    		dealWithAudio.release();
    	}
    }
    public void closeRecord(){
        // The flag is cleared first so OnVideoData stops writing before the container closes; the
        // lock keeps a frame being written from running into the close.
        synchronized(aviContainer){
            isRecordOn=false;
            aviContainer.closeAVI();
        }
    }
    public void SetSink(DongCallback.DongDeviceCallback tSink){
        mSink = tSink;
        // Registers this object, not the app callback, with the view, so events still pass through
        // this class and its handler before reaching tSink.
        mView.SetSink( this );
    }
    public int ViewCamera( int dwDeviceID, int nViewType ){  
        return mView.ViewCamera( dwDeviceID, nViewType ); 
    } 
    @Override
    public int OnConnectInfo(IMobView tView, InfoDeviceConnect tCameraCon,
            InfoDeviceConnect tRelayCon) {   
        // Only checks that an app sink exists; the connection details are not used.
        if(null == mSink) return -1;
        return 0;
    }
    @Override
    public int OnConnect(IMobView tView, int nType,
            InfoDevConnectSucc tDevConSuccInfo) {
        int nRet=0;
        if(null == mSink) 
            nRet=-1;
        else{
            // Stored for the handler, which reads it when it runs.
            type=nType;
            Message mess=new Message();
            mess.what=connectSuccWhat;
            handler.sendMessage(mess);
        }
        return nRet;
    }
    @Override
    public int OnAuthenticate(IMobView tView, int nType) {
        if(null == mSink) 
            return -1;
        Message mess=new Message();
        mess.what=authenticateSuccWhat;
        mess.arg1=nType;
        handler.sendMessage(mess);
        return 0;
    }
    @Override
    public int OnVideoData(IMobView tView, InfoMediaData mdVideo) {
        int nRet=0;
        if(null == mSink) 
            nRet=-1;
        else{
            // The frame is drawn at the surface's current size, then written to the AVI file under
            // the same lock closeRecord uses.
            mSV.updateImageVideo(mdVideo,device.DeviceName,
                                 surfaceView.getWidth(),
                                 surfaceView.getHeight());
            synchronized(aviContainer){
                if(isRecordOn){
                    aviContainer.writeFrame(mdVideo.pRawData, mdVideo.nRawLen, mdVideo.nSubSeq == 0);
                }
            }
            // Only the first frame after initDeviceConfig posts OnVideoSucc.
            if(!videoSucc){
            	videoSucc=true;
            	Message mess=new Message();
                mess.what=videosuccWhat;
                handler.sendMessage(mess);
            }
        }
        return nRet;
    }
    @Override
    public int OnAudioData(IMobView tView, InfoMediaData mdAudio) {
        if(null == mSink) 
            return -1;
        else{
            // Each packet is decoded by gsmDecode into the shared 320-byte buffer and written to
            // the track in full, so openPhoneSound must have opened the codec and started the
            // track.
            audio.gsmDecode(mdAudio.pRawData, audioData, 1);
            mAudioTrack.write(audioData,0, audioData.length);
        }
        return -1;
    }
    @Override
    public int OnViewError(IMobView tView, int nErrNo) {
        if(null == mSink) return -1;
        // Unlike the posted events, this calls the sink directly on the caller's thread and
        // returns its result.
        return mSink.OnViewError(nErrNo);
    }
    @Override
    public int OnPlaybackFinished(IMobView tView) {
        return 0;   
    }
    @Override
    public void audioRecord(byte[] coderData) {
        // The recorder calls this with encoded mic data, and the whole array is sent to the
        // device.
        mView.SendAudioData(coderData, coderData.length);
    }
    @Override
    public int OnTrafficStatistics(IMobView tView, float nUploadByte,float nDownloadByte) {
        int nRet=0;
        if(null == mSink) 
            nRet=-1;
        else
        {
            // Kept in fields for the handler; a later report before it runs replaces them.
            upload=nUploadByte;
            download=nDownloadByte;
            Message mess=new Message();
            mess.what=trafficStatisticsWhat;
            handler.sendMessage(mess);
            }
        return nRet;
    }
    @Override
    public int OnPlayError(IMobView tView, int nReason,String devname) {     
        int nRet=0;
        if(null == mSink) 
            nRet=-1;
        else{
            // Kept in fields for the handler, like the traffic values.
            playErrorReason=nReason;
            playErrorDevname=devname;
            Message mess=new Message();
            mess.what=playErrorWhat;
            handler.sendMessage(mess);
        }
        return nRet;
    }
}
