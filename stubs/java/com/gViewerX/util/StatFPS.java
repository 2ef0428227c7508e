// Stand-in for the vendor's frame-rate counter (com.gViewerX.util.StatFPS). Its one caller only
// asks for the rate when a recording starts and never reports frames to it, so the rate is the
// usual camera default.
package com.gViewerX.util;

public class StatFPS {
	private static final int DEFAULT_FPS = 25;

	/** Frames per second to stamp into a recording. */
	public int getFPS() {
		return DEFAULT_FPS;
	}
}
