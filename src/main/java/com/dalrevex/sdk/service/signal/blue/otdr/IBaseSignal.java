/*
 * Unlike the text line of ISignal, getSignal returns the frame as bytes, ready to write.
 */
package com.dalrevex.sdk.service.signal.blue.otdr;

/**
 * A binary signal.
 */
public interface IBaseSignal {
    byte[] getSignal();
}
