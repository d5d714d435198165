/*
 * Logs Wi-Fi on/off changes and Wi-Fi connection changes received as broadcasts, and calls the
 * listener's connect() each time a connection broadcast reports CONNECTED. Which of the two
 * actions arrive depends on the IntentFilter given when the receiver is registered. Only the
 * listener constructor supplies a callback.
 */
package com.dalrevex.sdk.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

/**
 * 网络监听广播
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private Handler handler;
    private NetWorkConnectChangeListener listener;
    private Boolean isFirst = true;

    public NetworkConnectChangedReceiver(Handler handler) {
        this.handler = handler;
    }

    public NetworkConnectChangedReceiver(NetWorkConnectChangeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //wifi状态变化
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as 0, which is WIFI_STATE_DISABLING, so it only reaches the
            // default branch.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.d("NetworkConnectChangedReceiver", "wifiState: " + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    LogcatUtil.d("禁用WiFi");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    LogcatUtil.d("启用WiFi");
                    break;
                default:
                    break;
            }
        }
        //wifi连接状态变化
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = networkInfo.getState();
            // Only CONNECTED calls back; CONNECTING and the other states are ignored, and
            // DISCONNECTED and DISCONNECTING are only logged.
            if (state == NetworkInfo.State.CONNECTED) {
                LogcatUtil.d("WiFi状态：已连接");
                if (listener != null) {
                    listener.connect();
                }
            } else if (state == NetworkInfo.State.DISCONNECTED) {
                LogcatUtil.d("WiFi状态：已断开");
            } else if (state == NetworkInfo.State.DISCONNECTING) {
                LogcatUtil.d("WiFi状态：断开中");
            }
        }
    }

    /**
     * connect() runs on the thread that runs onReceive, which is the main thread unless the
     * receiver was registered with its own Handler.
     */
    public interface NetWorkConnectChangeListener {
        void connect();
    }

}
