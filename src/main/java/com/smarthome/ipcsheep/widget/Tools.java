/*
 * Tests whether bit number type is set in a device's dwCapacity mask; type 3 gives mask 8, so
 * capacity 12 returns true.
 */
package com.smarthome.ipcsheep.widget;

import android.app.ProgressDialog;

import com.melsatra.DongSDK.DeviceInfo;

public class Tools {
    private static ProgressDialog progress = null;
    /**
     * 设备类型
     */
    public static boolean deviceType(DeviceInfo infodevice, int type){
        int flag = 1;
        //左移
        int i = flag << type;
        if(infodevice.dwCapacity == 0){
            return false;
        }else if((infodevice.dwCapacity & i) == i){
            return true;
        }else{
            return false;
        }
    }
}
