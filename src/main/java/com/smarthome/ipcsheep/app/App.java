/*
 * Application subclass whose constructor calls BaseApi.init() before onCreate runs; onCreate then
 * keeps this instance in a static field for process-wide access.
 */
package com.smarthome.ipcsheep.app;

import android.app.Application;

import com.smarthome.ipcsheep.dong.BaseApi;

public class App extends Application{
    private static Application mApplication;
    public static int mNetWorkState;
    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }
    public App() {
        BaseApi.init();
    }
}
