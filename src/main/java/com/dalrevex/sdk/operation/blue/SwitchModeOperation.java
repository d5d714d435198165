/*
 * Sends a CAT mode switch to the tester through the shared ServiceEngine and reports the outcome
 * once to a callback. The constructor registers a main-looper handler with the engine. switchMode
 * raises isSwitching, and the handler clears it on the first SwitchCatModeReply or
 * UnConnectSendMsg it receives, so later messages are dropped. Until close runs, the engine keeps
 * the handler in its list.
 */
package com.dalrevex.sdk.operation.blue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.SwitchCatModeReply;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.cmd.SwitchCatModeSignal;

/**
 * Turns a CAT mode of the tester on or off. Only a switch that is waiting for its answer hears
 * the reply or the missing link.
 */
public class SwitchModeOperation {
    private SwitchModeCallback switchModeCallback;
    /**
     * Set by switchMode and cleared by the first reply, unconnect message or close; while it is
     * false the handler drops every message.
     */
    private boolean isSwitching;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no callback set, a reply is dropped and isSwitching stays true.
            if (!isSwitching || switchModeCallback == null) return;
            if (msg.obj instanceof SwitchCatModeReply) {
                isSwitching = false;
                switchModeCallback.switchResult(((SwitchCatModeReply) msg.obj).isSuccess());
            } else if (msg.obj instanceof UnConnectSendMsg) {
                isSwitching = false;
                switchModeCallback.unConnect();
            }
        }
    };

    public SwitchModeOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void setSwitchModeCallback(SwitchModeCallback switchModeCallback) {
        this.switchModeCallback = switchModeCallback;
    }

    public void switchMode(Mode mode, State state) {
        // Raised before sending, so the UnConnectSendMsg the engine posts when no link is up is
        // not dropped; mode.name() and state.name() send the constant names, such as cat9607 and
        // on.
        isSwitching = true;
        ServiceEngine.getServiceEngine().sendDataToService(
                new SwitchCatModeSignal(mode.name(), state.name()));
    }

    public void close() {
        isSwitching = false;
        // Removes messages already queued on this handler, so a reply posted before close is not
        // delivered after it.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public enum Mode {cat9607}

    public enum State {on, off}

    public interface SwitchModeCallback {
        void switchResult(boolean success);

        void unConnect();
    }
}
