/*
 * Runs a traceroute on the tester and streams its output lines to a callback. The constructor
 * registers a handler with ServiceEngine. tracerouteOperation sends the host and sets running; the
 * handler keeps only traceroute lines, forwarding their output until an end line clears running.
 * close interrupts a trace that is still running, then unregisters.
 */
package com.dalrevex.sdk.operation.blue;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.cmd.InterruptTracerouteSignal;
import com.dalrevex.sdk.service.signal.cmd.TracerouteSignal;

/**
 * Runs a traceroute on the tester; its output lines go to the callback as LanTestOperation hands
 * on the ping output.
 */
public class TracerouteOperation extends BaseOperation {
    private TracerouteCallBack tracerouteCallBack;
    private boolean running;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the operation, and that thread needs one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof StringReply) {
                String line = ((StringReply) msg.obj).data;
                // Replies of every operation come through the engine's broadcast, so only
                // traceroute lines go on.
                if (!LanTestOperation.isLineOf(CmdMessage.MSG_TRACEROUTE_GET, line)) return;
                // The end line only clears running and is not passed to the callback.
                if (LanTestOperation.isEnd(line)) {
                    running = false;
                } else if (tracerouteCallBack != null) {
                    tracerouteCallBack.backMsg(LanTestOperation.outputOf(line));
                }
            } else if (msg.obj instanceof UnConnectSendMsg) {
                running = false;
                // Any UnConnectSendMsg the engine posts reaches this handler, even one from
                // another operation's send, whether or not a trace is running.
                if (tracerouteCallBack != null) tracerouteCallBack.backMsg(LanTestOperation.UNCONNECT);
            }
        }
    };

    public TracerouteOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void setTracerouteCallBack(TracerouteCallBack tracerouteCallBack) {
        this.tracerouteCallBack = tracerouteCallBack;
    }

    public void tracerouteOperation(String host) {
        running = true;
        ServiceEngine.getServiceEngine().sendDataToService(new TracerouteSignal(host));
    }

    /**
     * running is not cleared here; it stays true until the end line or an unconnect message
     * arrives.
     */
    public void stop() {
        ServiceEngine.getServiceEngine().sendDataToService(new InterruptTracerouteSignal());
    }

    @Override
    public void close() {
        if (running) stop();
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface TracerouteCallBack {
        void backMsg(String s);
    }
}
