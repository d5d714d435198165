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
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;

/**
 * Shows the tester's route table: the DATA lines of its answer, up to END.
 */
public class RouteTestActivity extends BaseActivity {
    private static final String PREFIX = "CMD:" + CmdMessage.MSG_GET_ROUTE.getValue() + ",INFO:0,DATA:";
    private TextView tvRoute;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof StringReply) {
                String line = ((StringReply) msg.obj).data;
                if (line.startsWith(PREFIX) && !line.trim().equals(PREFIX + "END")) {
                    tvRoute.append(line.substring(PREFIX.length()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_test);
        tvRoute = findViewById(R.id.tv_route);
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(new GetRouteSignal());
    }

    @Override
    protected void onDestroy() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
        super.onDestroy();
    }
}
