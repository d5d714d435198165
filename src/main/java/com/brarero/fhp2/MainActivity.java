/*
 * The starting screen. It registers a listener for the Brarero link and starts connecting as soon
 * as it is created. Each button either reconnects or opens one of the test screens. The listener
 * writes the link state into tvStatus, and it is replaced with null in onDestroy before the screen
 * goes away.
 */
package com.brarero.fhp2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarero.fhp2.module.device.DeviceVersionActivity;
import com.brarero.fhp2.module.getversion.SystemInformationActivity;
import com.brarero.fhp2.module.lantest.LanTestActivity;
import com.brarero.fhp2.module.otdr.OTDRDetails1Activity;
import com.brarero.fhp2.module.otdr.OTDRDetailsActivity;
import com.brarero.fhp2.module.otdr.OTDREndActivity;
import com.brarero.fhp2.module.speedtest.SpeedTestActivity;
import com.brarero.fhp2.module.test.TestActivity;
import com.dalrevex.sdk.Brarero;

/**
 * The launcher: connects the tester (the first bonded one) and opens each screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvStatus;

    /**
     * Each callback writes one link state to tvStatus: connected, connection failed, or not
     * connected.
     */
    private final Brarero.ConnectBluetoothListener connectBluetoothListener =
            new Brarero.ConnectBluetoothListener() {
                @Override
                public void connectSuccess() {
                    tvStatus.setText("已连接");
                }

                @Override
                public void connectFail() {
                    tvStatus.setText("连接失败");
                }

                @Override
                public void disConnect() {
                    tvStatus.setText("未连接");
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvStatus = findViewById(R.id.tv_status);
        // All buttons share this activity as their click listener; onClick tells them apart by
        // view id.
        int[] buttons = {R.id.btn_connect, R.id.btn_lan_test, R.id.btn_speed_test, R.id.btn_test,
                R.id.btn_otdr_detail, R.id.btn_otdr_detail1, R.id.btn_otdr_end, R.id.btn_device,
                R.id.btn_system_info};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // The listener is set before connect() so the outcome of the first attempt is seen.
        // tvStatus is looked up before either, because both write to it.
        Brarero.getInstance().setConnectBluetoothListener(connectBluetoothListener);
        connect();
    }

    private void connect() {
        // The "connecting" text stays until one of the listener callbacks replaces it.
        tvStatus.setText("连接中...");
        // Passes no device of its own.
        Brarero.getInstance().connectBluetooth(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_connect) {
            connect();
            return;
        }
        // Any id not matched earlier, including btn_system_info, opens SystemInformationActivity.
        Class<?> screen = id == R.id.btn_lan_test ? LanTestActivity.class
                : id == R.id.btn_speed_test ? SpeedTestActivity.class
                : id == R.id.btn_test ? TestActivity.class
                : id == R.id.btn_otdr_detail ? OTDRDetailsActivity.class
                : id == R.id.btn_otdr_detail1 ? OTDRDetails1Activity.class
                : id == R.id.btn_otdr_end ? OTDREndActivity.class
                : id == R.id.btn_device ? DeviceVersionActivity.class
                : SystemInformationActivity.class;
        startActivity(new Intent(this, screen));
    }

    @Override
    protected void onDestroy() {
        Brarero.getInstance().setConnectBluetoothListener(null);
        super.onDestroy();
    }
}
