package com.dalrevex.sdk.service.serviceread;

/**
 * Asks to end the Bluetooth link.
 */
public class DisConnectBluetoothReadMsg implements IServiceReadMsg {
}
