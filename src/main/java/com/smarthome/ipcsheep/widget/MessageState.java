/*
 * An error code constant and an enum of two play types.
 */
package com.smarthome.ipcsheep.widget;

public class MessageState {
	public static final int ERROR 		= 0x044c;
	public static enum PlayType {
		NATIVE,
		PLATFORM;
	};
}
