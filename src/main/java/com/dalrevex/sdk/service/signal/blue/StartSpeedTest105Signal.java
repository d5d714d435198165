/*
 * Builds the start line for the tester's own speed test from an address list, a mode and an
 * optional buffer size. The buffer-size field is left out when none was given.
 */
package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Starts the tester's own speed test: one connection per address (several are separated by
 * spaces); its output comes back as running text ending in a line with AVERAGESPEED.
 */
public class StartSpeedTest105Signal extends BlueBaseSignal {
    private String address;
    private String mode;
    private String bufferSize;

    public StartSpeedTest105Signal(String addr, String mode, String bufferSize) {
        this.address = addr;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /**
     * Without a buffer size the tester uses its own.
     */
    public StartSpeedTest105Signal(String urls, String mode) {
        this.address = urls;
        this.mode = mode;
    }

    @Override
    public String getSignal() {
        String signal = "CMD:" + CmdMessage.MSG_SPEEDTEST_105.getValue() + ",ADDRESS:" + address + ",TESTMODE:" + mode;
        // After the two-argument constructor, bufferSize stays null. For example, ("a b", "x")
        // gives CMD:n,ADDRESS:a b,TESTMODE:x with no BUFFERSIZE field, and the three-argument
        // constructor with a null size gives the same line.
        return bufferSize == null ? signal : signal + ",BUFFERSIZE:" + bufferSize;
    }
}
