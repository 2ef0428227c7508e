/*
 * Decodes queued video frames on a worker thread and paints each decoded picture, scaled to fit,
 * onto a SurfaceHolder with a time and name overlay. updateImageVideo is the producer: under mLock
 * it appends frames to videoList and signals mCondition. run, started by startRun, waits on that
 * condition, takes the head frame and decodes it outside the lock. VideoCodec returns pictures
 * through onBmpColors, which stores and draws them, and stopRun clears isRunning, closes the codec
 * and wakes the worker so it can exit.
 */
package com.melsatra.viewSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.melsatra.MobileClientLib.InfoMediaData;
import com.vigocam.lib.VideoCodec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoDealWith implements SurfaceHolder.Callback,Runnable,VideoCodec.VideoCodecCallback
{
    public LinkedList<InfoMediaData> videoList = new LinkedList<InfoMediaData>();
    
    private SurfaceHolder mHolder = null;
    private int[] mBmpColors = null;      
    private String mTime = null;
	private String mName = null;
	private int mSVWidth = 0;
    private int mSVHeight = 0;
    private int mBMWidth = 0;
	private int mBMHeight = 0;
	/**
	 * Cleared when the queue is full or stopped, and set again only by a frame whose nSubSeq is 0,
	 * so queuing resumes at the next such frame.
	 */
	private boolean misAdd = true;
	private Canvas mCanvas = null;
	private Matrix mMatrix = null;
	private Paint mPaint = null;
	private int mTextSize = 0;
	private boolean isRunning = false;
	private Lock mLock = null;
    private Condition mCondition = null;    
    private VideoCodec videoCodec = new VideoCodec();
	Handler myhand=null;
	Message mes=null;
	
	public VideoDealWith(Context context, SurfaceHolder sholder) 
	{
		mHolder = sholder;
		mHolder.addCallback(this);
		mMatrix = new Matrix();
		
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setShadowLayer(0.5f, 1, 1, Color.BLACK);
		
		mLock = new ReentrantLock();  
		mCondition = mLock.newCondition(); 
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) 
	{
		Log.d("ImageSurfaceView", "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.d("ImageSurfaceView", "surfaceCreated");
		if(mBmpColors != null)
			DrawImage();
	}
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d("ImageSurfaceView", "surfaceDestroyed");
	}
	
	public void sethand(Handler hand){
		    myhand=hand;
	}
	
	private void DrawImage()
	{
		mCanvas = mHolder.lockCanvas();
		if (null==mCanvas) 
			return;
		
		try
		{
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvas.save();
		    
            // CENTER keeps the aspect ratio: a 640x480 picture on a 1080x1920 view scales by
            // 1.6875 to 1080x810 and sits 555 px from the top.
            mMatrix.setRectToRect(new RectF(0, 0, mBMWidth, mBMHeight), new RectF(0,0,mSVWidth,mSVHeight), Matrix.ScaleToFit.CENTER);
            mCanvas.setMatrix(mMatrix);
            
			// The int-array drawBitmap reads mBmpColors as rows of mBMWidth ARGB pixels; with the
			// alpha flag false, alpha is ignored.
			mCanvas.drawBitmap(mBmpColors,0,mBMWidth,0,0,mBMWidth,mBMHeight,false,null);
			mCanvas.restore();
			
            // Text height is 4% of the view width, e.g. 43 px on a 1080-wide view, and is drawn
            // after restore so the bitmap scaling does not apply to it.
            mTextSize = (int) Math.round(0.04 * mSVWidth);
            mPaint.setTextSize(mTextSize);
            
            mPaint.setTextAlign(Paint.Align.LEFT);
            mCanvas.drawText(mTime, 5, mTextSize, mPaint);
            
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mCanvas.drawText(mName, mSVWidth -5, mSVHeight -8, mPaint);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				mHolder.unlockCanvasAndPost(mCanvas);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	public void updateImageVideo(InfoMediaData mdVideo,String name,int mWidth,int mHeight)
	{
		mLock.lock();  
		if(mdVideo.nSubSeq == 0)
			misAdd = true;	
		try 
		{  
			// The check passes at size 24, so the list can hold 25 frames before new ones are
			// dropped.
			if(videoList.size() <= 24 && misAdd && isRunning)
			{				
				videoList.add(mdVideo);				
			}
			else
				misAdd = false;			

			String mBMPTime = "";
			
			if(mdVideo.tDeviceTime != 0)
			{
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
		        // tDeviceTime is in seconds and is shown in UTC; a value of 0 leaves the time text
		        // empty.
		        mBMPTime = sdf1.format(new Date(mdVideo.tDeviceTime * 1000L));
			}			
	                      
			mTime = mBMPTime;
			mName =  name;
			mSVWidth = mWidth;
			mSVHeight = mHeight;
			
			// Also signalled for dropped frames; with an empty list the worker just waits again.
			mCondition.signal();                       
		} 
		catch (Exception e) 
		{  
			e.printStackTrace();  
		} 
		finally 
		{  
			mLock.unlock();  
        } 
	}
	public void run()
	{
		while(isRunning)
		{
			InfoMediaData video = null;
        	mLock.lock();
        	try
        	{
        		// The loop absorbs spurious wakeups; the signal from stopRun, with isRunning
        		// false, lets it leave.
        		while(videoList.isEmpty() && isRunning)
        			mCondition.await();
        		
        		if(!videoList.isEmpty() && isRunning)
        		{
        			video = videoList.get(0);
        			videoList.remove(0);
        		}
        	}
        	catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
        	finally 
    		{
        		mLock.unlock();
    		}

        	if(video != null && isRunning)
        	{
        		// Decoding happens outside the lock so updateImageVideo can keep queuing
        		// meanwhile.
        		videoCodec.decode(video.pRawData, video.nRawLen, video.nFlipType);
        	}
		}
	}
	public int getAVIwidth()
	{
		return mBMWidth;
	}
	public int getAVIheight()
	{
		return mBMHeight;
	}
	public int[] getpicture()
	{
		return mBmpColors;
	}
	public void startRun()
	{
        isRunning = true;
        
		videoCodec.open(this);
        new Thread(this).start();
	}
	public void stopRun()
	{
		isRunning = false;
				
		videoCodec.close();
		
		mBmpColors = null;
		
		mLock.lock();  
		try 
		{  
			// Cleared under the lock the stream and decode threads take the list with.
			videoList.clear();
			mCondition.signal();                       
		} 
		catch (Exception e) 
		{  
			e.printStackTrace();  
		} 
		finally 
		{  
			mLock.unlock();  
        }
	}
	@Override
	public void onBmpColors(int[] bmpColors, int bmpWidth, int bmpHeight) 
	{
		// Pictures that arrive after stopRun are neither stored nor drawn.
		if(isRunning)
		{
			mBmpColors = bmpColors;
			mBMWidth = bmpWidth;
			mBMHeight = bmpHeight;		
			
			DrawImage();
		}		
	}
}
