package com.pelbebex.orange.ble;

import android.app.Application;
import android.ear.ble.bleandroidframework.BlueService;

/**
 * Holds the Bluetooth service that the screens share.
 */
public class MyApplication extends Application {
    public BlueService m_blueService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        m_blueService = new BlueService(this);
    }
}
