/*
 * Subclasses write only getSignal, and getSignalValue adds the ending newline. Because a signal is
 * also an IServiceReadMsg, it can be handed straight to the service.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.service.serviceread.IServiceReadMsg;
import com.dalrevex.sdk.service.serviceread.ISignal;

/**
 * A text signal: getSignal() gives "CMD:n,KEY:VALUE,..." and the wire carries it as one line.
 */
public abstract class BaseSignal implements IServiceReadMsg, ISignal {

    public abstract String getSignal();

    @Override
    public String getSignalValue() {
        return getSignal() + "\n";
    }
}
