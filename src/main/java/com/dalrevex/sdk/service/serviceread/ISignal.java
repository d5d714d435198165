/*
 * SocketClient.sendData writes whatever getSignalValue returns, encoded as UTF-8.
 */
package com.dalrevex.sdk.service.serviceread;

/**
 * A text signal as it goes on the wire, one line.
 */
public interface ISignal {
    String getSignalValue();
}
