/*
 * Shows the app's version name on an information screen and, on creation, sends a
 * ConnectSocketReadMsg to the shared ServiceEngine. handleMessage only defers to the base class.
 */
package com.brarero.fhp2.module.getversion;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.brarero.fhp2.MBaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.util.AppUtils;

public class SystemInformationActivity extends MBaseActivity {

    private TextView mtvInforamtion;
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_information);
        // The message is sent before the text view is looked up, so the request goes out whether
        // or not the layout lookup succeeds.
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        mtvInforamtion = findViewById(R.id.information);
        mtvInforamtion.setText("APK版本：" + AppUtils.getAppVersionName(getApplicationContext()));
    }
}
