// Stand-in replacement for the com.clj.fastble library, written for this project.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Results of BleManager.write, called on BleManager's write thread. */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
