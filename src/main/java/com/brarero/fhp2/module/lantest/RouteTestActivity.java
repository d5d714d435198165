/*
 * Sends one query signal to the tester through ServiceEngine. Each reply line that carries the
 * expected command's DATA prefix is appended to a text view. Subclasses reuse this by calling
 * showTesterText from their own onCreate with another layout, command and signal. The handler is
 * registered before the signal goes out and removed in onDestroy.
 */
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
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;

/**
 * Shows the tester's route table: the DATA lines of its answer, up to END.
 */
public class RouteTestActivity extends BaseActivity {
    private String prefix;
    private TextView tvText;

    /**
     * A Handler built without a Looper uses the looper of the thread that creates it, which is the
     * UI thread when the activity is constructed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof StringReply) {
                String line = ((StringReply) msg.obj).data;
                // Only lines for this command with INFO:0 pass, and the closing END line is
                // dropped. The rest after the prefix is appended as it arrives: with prefix
                // CMD:n,INFO:0,DATA:, the line CMD:n,INFO:0,DATA:eth0 up adds "eth0 up".
                if (line.startsWith(prefix) && !line.trim().equals(prefix + "END")) {
                    tvText.append(line.substring(prefix.length()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showTesterText(savedInstanceState, R.layout.activity_route_test, R.id.tv_route,
                CmdMessage.MSG_GET_ROUTE, new GetRouteSignal());
    }

    /**
     * Creates the screen and asks the tester; the DATA lines of its answer go to the text view.
     */
    protected void showTesterText(Bundle savedInstanceState, int layout, int textId, CmdMessage cmd,
            BaseSignal signal) {
        // Runs BaseActivity's onCreate itself, so a subclass's onCreate must call this instead of
        // super.onCreate.
        super.onCreate(savedInstanceState);
        setContentView(layout);
        tvText = findViewById(textId);
        prefix = "CMD:" + cmd.getValue() + ",INFO:0,DATA:";
        // Added before the signal is sent so an early reply is not missed.
        ServiceEngine.getServiceEngine().addHandler(handler);
        ServiceEngine.getServiceEngine().sendDataToService(signal);
    }

    @Override
    protected void onDestroy() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
        super.onDestroy();
    }
}
