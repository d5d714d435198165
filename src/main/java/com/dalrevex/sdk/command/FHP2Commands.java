/*
 * The whole command text is fixed when the object is built; getSignal returns it unchanged for
 * sending.
 */
package com.dalrevex.sdk.command;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;

/**
 * A power meter or device command of the tester: the command words and their arguments joined by
 * single spaces, for example "cal point 3 -10.5". The tester answers with one text line.
 */
public class FHP2Commands extends BlueBaseSignal {
    private final String command;

    public FHP2Commands(String cmd) {
        command = cmd;
    }

    /**
     * Arguments are joined by plain concatenation, so a null arg becomes the text "null".
     */
    public FHP2Commands(String cmd, String arg) {
        this(cmd + " " + arg);
    }

    public FHP2Commands(String cmd, String arg1, String arg2) {
        this(cmd + " " + arg1 + " " + arg2);
    }

    @Override
    public String getSignal() {
        return command;
    }
}
