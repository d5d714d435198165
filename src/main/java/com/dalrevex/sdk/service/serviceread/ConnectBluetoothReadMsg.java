/*
 * Wraps one BluetoothDeviceDTO so that it can go to the service as an IServiceReadMsg link
 * request.
 */
package com.dalrevex.sdk.service.serviceread;

import com.dalrevex.sdk.bluetooth.BluetoothDeviceDTO;

/**
 * Asks for a Bluetooth link; a null device means the first bonded tester.
 */
public class ConnectBluetoothReadMsg implements IServiceReadMsg {
    public BluetoothDeviceDTO bluetoothDeviceDTO;

    public ConnectBluetoothReadMsg(BluetoothDeviceDTO bluetoothDeviceDTO) {
        this.bluetoothDeviceDTO = bluetoothDeviceDTO;
    }
}
