// Stand-in replacement for the cn.wandersnail.bluetooth library, written for this project.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/**
 * Receives what every connection reads and its state changes. Both are called on the
 * connection's read thread (state 5 on the thread that released the connection).
 */
public interface EventObserver {
    void onRead(@NonNull BluetoothDevice device, @NonNull byte[] value);

    /** 0: the link dropped (read failed or the peer closed it); 5: released by disconnect. */
    void onConnectionStateChanged(@NonNull BluetoothDevice device, int state);
}
