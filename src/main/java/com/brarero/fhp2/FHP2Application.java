/*
 * Runs once per process before any activity. It hands the application Context to the SDK's toast,
 * file, speed-test and BLE singletons and turns on the SDK's crash log, so screens can use these
 * without setting them up.
 */
package com.brarero.fhp2;

import android.app.Application;

import com.clj.fastble.BleManager;
import com.dalrevex.sdk.Brarero;
import com.dalrevex.sdk.SpeedTestEngine;
import com.dalrevex.sdk.util.FileUtil;
import com.dalrevex.sdk.util.ToastUtil;

/**
 * Sets up what the SDK needs a Context for.
 */
public class FHP2Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.getInstance().init(this);
        FileUtil.init(this);
        SpeedTestEngine.getInstance().init(this);
        BleManager.getInstance().init(this);
        Brarero.getInstance().setCrashLog(this);
    }
}
