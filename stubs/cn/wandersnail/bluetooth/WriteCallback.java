// Stand-in replacement for the cn.wandersnail.bluetooth library, written for this project.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/** Result of Connection.writeImmediately, called on the writing thread. */
public interface WriteCallback {
    void onWrite(@NonNull BluetoothDevice device, @NonNull String tag, @NonNull byte[] value, boolean isSuccess);
}
