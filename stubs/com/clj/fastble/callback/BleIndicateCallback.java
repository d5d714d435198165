// Stand-in replacement for the com.clj.fastble library, written for this project.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Results of BleManager.indicate and the indicated values, called on the GATT callback thread. */
public abstract class BleIndicateCallback {
    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
