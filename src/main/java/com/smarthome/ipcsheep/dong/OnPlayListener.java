/*
 * Play events that AccountApi forwards from the SDK's device callback, each int passed through
 * unchanged.
 */
package com.smarthome.ipcsheep.dong;

public interface OnPlayListener
{
	void OnConnect(int ret);

	void OnVideoSucc();

	void OnAuthenticate(int ret);

	void OnViewError(int code);
}
