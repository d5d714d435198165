/*
 * Every createRfcommSocketToServiceRecord call builds a fresh BluetoothSocket. When Tester.standIn
 * is set, the socket's output sink and input feeder go to standIn.serve, so the app's writes reach
 * the Tester and its replies come back through the socket.
 */
package com.brarero.fhp2.testing;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.UUID;

/**
 * A device whose RFCOMM socket ends at the tester stand-in; each call makes a new socket, so a
 * closed link can be made again.
 */
@Implements(BluetoothDevice.class)
public class ShadowTesterDevice extends ShadowBluetoothDevice {
    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // With no Tester running, the socket is returned without being served.
        if (Tester.standIn != null) {
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            Tester.standIn.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        }
        return socket;
    }
}
