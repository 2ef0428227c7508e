/*
 * Captures 8000 Hz mono 16-bit microphone audio, encodes it frame by frame with
 * AudioCodec.gsmEncode and passes each encoded buffer to every registered callback. getInstance
 * returns one shared instance that owns the AudioRecord. addCallback starts the codec, the
 * recorder and a GsmThread if recording is off, and deleteCallback stops all three once no
 * callbacks remain. The callback list is also the lock, so registration, removal and each
 * read-encode-dispatch frame never overlap.
 */
package com.melsatra.viewSDK;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.vigocam.lib.AudioCodec;

import java.util.ArrayList;

/**
 * Singleton holder; getInstance below makes it on the first call.
 */
public class AudioRecorder {
	private static AudioRecorder mInstance = null;	
	/**
	 * 320 bytes of 16-bit PCM is 160 samples, so at 8000 Hz each frame read covers 20 ms.
	 */
	private static int AudioDataSize = 320;
	/**
	 * Output buffer that gsmEncode fills for each frame; the same array goes to every callback.
	 */
	private static int EncodeDataSize = 33;
	private GsmThread gsmThread = null;	
    public AudioRecord audioRecord = null;
    private int audioSessionId=0;
    private AudioCodec audioCoder = new AudioCodec();
    private ArrayList<GsmCoderCallback> callback = new ArrayList<GsmCoderCallback>();
    private boolean isRecording = false;
    private byte[] audioData = new byte[AudioDataSize];
    private byte[] encodeData = new byte[EncodeDataSize];
     
    public interface GsmCoderCallback  
    {  
         /**
          * Runs on GsmThread with the shared encodeData array, which the next frame overwrites, so
          * a receiver that keeps the bytes must copy them.
          */
         void audioRecord(byte[] data);  
    }
    private AudioRecorder()
    {
    	// Each branch below sizes the AudioRecord buffer at the larger of this minimum and
    	// AudioDataSize.
    	int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,  
                AudioFormat.ENCODING_PCM_16BIT);
    	// Above API 15 the voice-communication source is tried first, with DEFAULT as the
    	// fallback; older SDKs use DEFAULT directly.
    	if (getAndroidSDKVersion() > 15) 
    	{
			if (AudioDataSize > bufferSize) 
			{					
				// 实例化AudioRecord
				audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.VOICE_COMMUNICATION,
						8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						AudioDataSize);
				// If the voice-communication source cannot initialize, fall back to the default source.
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
							8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							AudioDataSize);					
				}
			} 
			else
			{
				// 实例化AudioRecord
				audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.VOICE_COMMUNICATION,
						8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						bufferSize);
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
							8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							bufferSize);	
				}
			}		
			// Set only on this path; on older SDKs getAudioSessionId() returns 0.
			audioSessionId=audioRecord.getAudioSessionId();
		}
		else 
		{
			if (AudioDataSize > bufferSize) 
			{
				// 实例化AudioRecord
				audioRecord = new AudioRecord(
							MediaRecorder.AudioSource.DEFAULT,
							8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							AudioDataSize);					
			} 
			else 
			{
				// 实例化AudioRecord
				audioRecord = new AudioRecord(
							MediaRecorder.AudioSource.DEFAULT,
							8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							bufferSize);				
			}
		}
    }
    public int getAudioSessionId(){
    	return audioSessionId;      	
    }
    public int getAndroidSDKVersion(){  
        int version = 0; 
        try {  
            version = android.os.Build.VERSION.SDK_INT;  
        } catch (NumberFormatException e) {}  
        return version;  
    }
    public static AudioRecorder getInstance()
    {
        if (mInstance == null)
        	mInstance = new AudioRecorder();
		return mInstance;
    }
    /**
     * startRecording fails on an uninitialized AudioRecord, so callers can check this before
     * addCallback.
     */
    public boolean audioState()
    {
    	return audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }
    public void addCallback(GsmCoderCallback cb)
    {
    	synchronized (callback) {
    		callback.add(cb);
    		// Only the first listener starts capture; later calls find isRecording set and change
    		// nothing.
    		startRecord();
    	}
    }
    public void deleteCallback(GsmCoderCallback cb)
    {
    	synchronized (callback) {
    		callback.remove(cb);
    		// Capture stops only when this removal leaves the list empty.
    		stopRecord();
    	}
    }
    private void startRecord()
    {
    	if(!isRecording)
    	{
    		isRecording = true;
    		
    		// The codec opens before the recorder starts and the thread runs, so the first frame
    		// reaches an open encoder.
    		audioCoder.open();
	        audioRecord.startRecording();
	        
	        gsmThread = new GsmThread();
			gsmThread.start();
    	}
    }
    private void stopRecord()
    {
    	if(callback.isEmpty() && isRecording)
    	{
    		isRecording = false;
    		
    		audioCoder.close();
    		audioRecord.stop();
    		
    		gsmThread.interrupt();
    		gsmThread = null;
    	}
    }
    private class GsmThread extends Thread
    {
    	@Override  
        public void run() 
    	{
    		try
    		{
    			// Ends when stopRecord clears isRecording or the last callback is removed. Each frame
    			// runs under the callback lock, so stopRecord closes nothing in the middle of one,
    			// and its interrupt ends the thread before the next.
    			while(isRecording && !callback.isEmpty())
	            {
	            	synchronized (callback) {
	            		if (isInterrupted())
	            			break;
		                audioRecord.read(audioData, 0, AudioDataSize);
		                audioCoder.gsmEncode(audioData, encodeData, 1);
	                
		                for(GsmCoderCallback cb : callback)
		                	cb.audioRecord(encodeData);
	            	}
	            }
    		}
    		catch (Throwable e) 
			{  
    			// Any error, including one thrown by a callback, ends the loop and clears
    			// isRecording, so the next addCallback reopens the codec, restarts the recorder
    			// and starts a new thread.
    			isRecording = false;
    			e.printStackTrace();
			} 
    	}
    }
}
