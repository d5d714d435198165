/*
 * Both writeCharacteristic forms run the usual shadow write, then copy the written bytes to the
 * OutputStream registered in toTester for this BluetoothGatt, and return the shadow's result
 * unchanged.
 */
package com.brarero.fhp2.testing;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A GATT client whose characteristic writes go on to the tester stand-in.
 */
@Implements(BluetoothGatt.class)
public class ShadowTesterGatt extends ShadowBluetoothGatt {
    /**
     * Keyed by the real BluetoothGatt. A GATT with no entry forwards nothing, and the concurrent
     * map allows entries to change while writes arrive on other threads.
     */
    static final Map<BluetoothGatt, OutputStream> toTester = new ConcurrentHashMap<>();
    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        forward(characteristic.getValue());
        return written;
    }

    @Implementation(minSdk = 33)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value,
            int writeType) {
        // From SDK 33 the bytes come as an argument rather than from the characteristic, so the
        // argument is what gets forwarded.
        int written = super.writeCharacteristic(characteristic, value, writeType);
        forward(value);
        return written;
    }

    private void forward(byte[] value) {
        OutputStream out = toTester.get(gatt);
        if (out == null || value == null) return;
        try {
            out.write(value);
            // Each value is flushed on its own, so the Tester sees it at once. An IOException is
            // rethrown unchecked because writeCharacteristic cannot declare it.
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
