/*
 * Callbacks come in order: startConnect first, startSend once the device asks for the file,
 * sendProgress after each acknowledged data block, then at most one of sendFinish or onFail. If
 * send throws, neither of the last two is called.
 */
package com.brarero.upgrade.ymodem;

/**
 * Progress of a YModem upload. All methods are called on the thread that runs YModem.send.
 */
public interface YModemUpgradeCallBack {
    void startConnect();

    void startSend();

    /**
     * @param value the part of the file the device has taken, in percent
     */
    void sendProgress(int value);

    void sendFinish();

    void onFail(String msg);
}
