// Stand-in replacement for the com.clj.fastble library, written for this project.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** A BLE peer, named by its MAC address. */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
