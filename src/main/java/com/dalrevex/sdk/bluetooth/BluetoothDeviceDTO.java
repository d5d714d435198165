/*
 * Wraps a platform BluetoothDevice; the field has package access, so only classes of the bluetooth
 * package read it.
 */
package com.dalrevex.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device a caller asks to connect.
 */
public class BluetoothDeviceDTO {
    BluetoothDevice bluetoothDevice;

    public BluetoothDeviceDTO(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
