/*
 * Static pass-throughs that start and shut down the DongSDK library.
 */
package com.smarthome.ipcsheep.dong;

import com.melsatra.DongSDK.DongSDK;

public class BaseApi
{

	public static Boolean init()
	{
		return DongSDK.dongSdk_Init();
	}

	public static void finish()
	{
		DongSDK.dongSdk_Finish();
	}
}
