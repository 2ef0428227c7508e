package com.smarthome.ipcsheep.main.msg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.smarthome.ipcsheep.widget.FileOperationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photos off the UI thread, from the local cache (FileOperationUtil) when present and
 * otherwise from their URL, then reports to the listener on the UI thread. While locked (during a
 * scroll) loads wait; after unlock, the waiting ones run only if their tag lies in the range given
 * to setLoadLimit. A new loader starts unlocked and without a range.
 */
public class SyncImageLoader {

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, Drawable drawable);

		void onError(Integer t);
	}

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	/** Shared by all loaders so a long photo list never starts more than a few downloads. */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();
	private boolean mAllowLoad = true;
	private boolean mLimited = false;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * Only loads that were held back by lock() are filtered by this range (inclusive).
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		synchronized (lock) {
			mStartLoadLimit = startLoadLimit;
			mStopLoadLimit = stopLoadLimit;
			mLimited = true;
		}
	}

	public void lock() {
		synchronized (lock) {
			mAllowLoad = false;
		}
	}

	public void unlock() {
		synchronized (lock) {
			mAllowLoad = true;
			lock.notifyAll();
		}
	}

	/**
	 * @param t tag handed back to the listener (the caller's row or page position)
	 * @param cacheName file name of the cached copy, without extension
	 */
	public void loadImage(final Integer t, final String imageUrl, final String cacheName,
			final OnImageLoadListener listener) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				if (!waitUntilAllowed(t)) {
					return;
				}
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl, cacheName);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (drawable == null) {
								listener.onError(t);
							} else {
								listener.onImageLoad(t, drawable);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(t);
						}
					});
				}
			}
		});
	}

	/**
	 * Blocks while the loader is locked. Returns false when the load was held back and its tag is
	 * outside the load limit, so it should be dropped.
	 */
	private boolean waitUntilAllowed(Integer t) {
		synchronized (lock) {
			if (mAllowLoad) {
				return true;
			}
			while (!mAllowLoad) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
			return !mLimited || (t >= mStartLoadLimit && t <= mStopLoadLimit);
		}
	}

	/**
	 * Returns the cached image if there is one, otherwise downloads it and caches it. Returns null
	 * when the server answers with an error or the data is not an image; network errors are
	 * thrown.
	 */
	public static Drawable loadImageFromUrl(String url, String cacheName) throws IOException {
		Bitmap bitmap = FileOperationUtil.getImage(cacheName);
		if (bitmap == null) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			if (bitmap == null) {
				return null;
			}
			FileOperationUtil.saveBitmap(cacheName, bitmap);
		}
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
