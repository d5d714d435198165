/*
 * Builds the device-information request line: "CMD:" and the MSG_GET_DEVICE_INFO code, with no
 * fields.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Asks the tester who it is; answered with one line.
 */
public class GetDeviceInfoSignal extends BaseSignal {

    @Override
    public String getSignal() {
        return "CMD:" + CmdMessage.MSG_GET_DEVICE_INFO.getValue();
    }
}
