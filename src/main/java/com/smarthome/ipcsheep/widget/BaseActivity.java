package com.smarthome.ipcsheep.widget;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's fragment-hosting screens (MainActivity, DeviceSetActivity,
 * MyCameraActivity). It only supplies the support FragmentActivity; each subclass sets
 * GlobalConfigure.activity itself.
 */
public class BaseActivity extends FragmentActivity {
}
