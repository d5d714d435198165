/*
 * Reuses RouteTestActivity's request-and-print flow with its own layout, text view, command code
 * and signal. It calls showTesterText instead of super.onCreate; showTesterText runs the framework
 * onCreate itself.
 */
package com.brarero.fhp2.module.lantest;

import android.os.Bundle;

import com.brarero.fhp2.R;
import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.signal.cmd.GetIfconfigSignal;

/**
 * Shows the tester's interface list: the DATA lines of its answer, up to END.
 */
public class IfconfigTestActivity extends RouteTestActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showTesterText(savedInstanceState, R.layout.activity_ifconfig_test, R.id.tv_ifconfig,
                CmdMessage.MSG_GET_IFCONFIG, new GetIfconfigSignal());
    }
}
