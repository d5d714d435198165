/*
 * Exposes DoSwitchModeOperation.parseLine from the util package, passing the line through
 * unchanged.
 */
package com.dalrevex.sdk.util;

import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.pojo.socket.RetObject;

public class SocketUtil {

    /**
     * INFO 0 is success; otherwise MESSAGE says why.
     */
    public static RetObject parseLine(String line) {
        return DoSwitchModeOperation.parseLine(line);
    }
}
