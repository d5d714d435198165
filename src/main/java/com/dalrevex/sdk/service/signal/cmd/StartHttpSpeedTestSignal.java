/*
 * Builds the text command that starts an HTTP speed test: the address, repeated once per thread
 * and joined with '|', followed by the buffer size and, when one is set, the test mode. Each
 * constructor sets either a mode or a thread count, never both.
 */
package com.dalrevex.sdk.service.signal.cmd;

import android.text.TextUtils;

import com.dalrevex.sdk.constant.CmdMessage;

public class StartHttpSpeedTestSignal extends BaseSignal {

    private String address;
    private String bufferSize;
    private String mode;
    private int threadNum;

    public StartHttpSpeedTestSignal(String address, String bufferSize) {
        this.address = address;
        this.bufferSize = bufferSize;
    }

    public StartHttpSpeedTestSignal(String address, String bufferSize, String mode) {
        this.address = address;
        this.bufferSize = bufferSize;
        this.mode = mode;
    }

    public StartHttpSpeedTestSignal(String address, String bufferSize, int threadNum) {
        this.address = address;
        this.bufferSize = bufferSize;
        this.threadNum = threadNum;
    }

    @Override
    public String getSignal() {
        StringBuilder sb = new StringBuilder();

        // With threadNum 0, which the first two constructors leave as it is, the address is
        // written once; with threadNum 3 the loop gives 'a|a|a'.
        if (threadNum == 0) {
            sb.append(address);
        }

        for (int i = 0; i < threadNum; i++) {
            if (i == threadNum - 1) {
                sb.append(address);
            } else {
                sb.append(address + "|");
            }
        }

        if (TextUtils.isEmpty(mode)) {
            return "CMD:" + CmdMessage.MSG_START_HTTP_SPEEDTEST.getValue() + ",ADDRESS:" + sb.toString() + ",BUFFERSIZE:" + bufferSize;
        }
        return "CMD:" + CmdMessage.MSG_START_HTTP_SPEEDTEST.getValue() + ",ADDRESS:" + sb.toString() + ",BUFFERSIZE:" + bufferSize + ",TESTMODE:" + mode;
    }
}
