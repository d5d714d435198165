/*
 * Adapts OutputStream to a ToSendData callback so YModem can write blocks to BLE. It has no
 * buffer: flush does nothing, and writing an array calls sendData once per byte.
 */
package com.brarero.upgrade.ymodem;

import java.io.OutputStream;

/**
 * Hands every byte written on to the BLE link, one byte at a time.
 */
public class BleOutputStream extends OutputStream {

    public interface ToSendData {
        void sendData(int value);
    }

    private final ToSendData toSendData;

    public BleOutputStream(ToSendData toSendData) {
        this.toSendData = toSendData;
    }

    @Override
    public void write(int b) {
        // Masked to 0..255 before being handed on.
        toSendData.sendData(b & 0xff);
    }
}
