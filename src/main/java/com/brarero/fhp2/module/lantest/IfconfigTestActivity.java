package com.brarero.fhp2.module.lantest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetIfconfigSignal;

/**
 * Shows the tester's interface list: the DATA lines of its answer, up to END.
 */
public class IfconfigTestActivity extends BaseActivity {
    private static final String PREFIX = "CMD:" + CmdMessage.MSG_GET_IFCONFIG.getValue() + ",INFO:0,DATA:";
    private TextView tvIfconfig;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof StringReply) {
                String line = ((StringReply) msg.obj).data;
                if (line.startsWith(PREFIX) && !line.trim().equals(PREFIX + "END")) {
                    tvIfconfig.append(line.substring(PREFIX.length()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ifconfig_test);
        tvIfconfig = findViewById(R.id.tv_ifconfig);
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetIfconfigSignal());
    }

    @Override
    protected void onDestroy() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
        super.onDestroy();
    }
}
