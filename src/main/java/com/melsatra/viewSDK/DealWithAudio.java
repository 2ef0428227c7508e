package com.melsatra.viewSDK;

import android.media.audiofx.AcousticEchoCanceler;

/**
 * Echo cancellation for talkback, on the recorder's audio session (API 16 and above). The
 * playback track joins the same session, so the speaker output is cancelled from the microphone.
 */
public class DealWithAudio {

	private AcousticEchoCanceler canceler = null;

	/**
	 * Does nothing when the device has no echo canceller or the session id is 0 (no recorder
	 * session yet).
	 */
	public void startTheEchoCancellation(int audioSessionId) {
		if (canceler != null || audioSessionId == 0 || !AcousticEchoCanceler.isAvailable()) {
			return;
		}
		try {
			canceler = AcousticEchoCanceler.create(audioSessionId);
			if (canceler != null) {
				canceler.setEnabled(true);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			canceler = null;
		}
	}

	public void release() {
		if (canceler != null) {
			try {
				canceler.setEnabled(false);
			} catch (IllegalStateException e) {
				// the effect is already unusable; releasing it is still right
			}
			canceler.release();
			canceler = null;
		}
	}
}
