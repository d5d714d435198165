package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.cmd.BaseSignal;

/**
 * A text signal of the tester's own commands, sent over Bluetooth.
 */
public abstract class BlueBaseSignal extends BaseSignal {
}
