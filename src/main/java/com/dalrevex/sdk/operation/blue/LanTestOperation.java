/*
 * Runs a ping on the tester and passes each output line to the callback; running records whether
 * an interrupt must be sent at close. The handler is registered at construction and picks out
 * answer lines by the ping's CMD prefix.
 */
package com.dalrevex.sdk.operation.blue;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.cmd.InterruptPingSignal;
import com.dalrevex.sdk.service.signal.cmd.PingSignal;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * Runs a ping on the tester. Its output comes line by line and goes to the callback without the
 * "CMD:27,INFO:0,DATA:" prefix; the END line ends the run.
 */
public class LanTestOperation extends BaseOperation {
    static final String UNCONNECT = "设备未连接！\n";
    private LanTestBackCall lanTestBackCall;
    private boolean running;

    /**
     * Built with no Looper argument, so it delivers on the looper of the thread that constructs
     * this operation, and that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof StringReply) {
                String line = ((StringReply) msg.obj).data;
                if (!isLineOf(CmdMessage.MSG_PING, line)) return;
                // The END line only clears running; nothing is passed on.
                if (isEnd(line)) {
                    running = false;
                } else if (lanTestBackCall != null) {
                    lanTestBackCall.backMsg(outputOf(line));
                }
            } else if (msg.obj instanceof UnConnectSendMsg) {
                // A lost link ends the run, and the callback gets UNCONNECT.
                running = false;
                if (lanTestBackCall != null) lanTestBackCall.backMsg(UNCONNECT);
            }
        }
    };

    public LanTestOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void setLanTestBackCall(LanTestBackCall lanTestBackCall) {
        this.lanTestBackCall = lanTestBackCall;
    }

    public void start(Ping ping) {
        running = true;
        ServiceEngine.getServiceEngine().sendDataToService(new PingSignal(ping.address));
    }

    /**
     * stop leaves running set; only the END line or a lost link clears it.
     */
    public void stop() {
        ServiceEngine.getServiceEngine().sendDataToService(new InterruptPingSignal());
    }

    /**
     * A run still going is stopped; the callback hears nothing more.
     */
    @Override
    public void close() {
        if (running) stop();
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    static boolean isLineOf(CmdMessage cmdMessage, String line) {
        // A null line never matches, and the trailing comma keeps "CMD:2," from matching a
        // "CMD:27," line.
        return line != null && line.startsWith("CMD:" + cmdMessage.getValue() + ",");
    }

    static boolean isEnd(String line) {
        return "END".equals(CommonUtil.getValue("DATA", line.trim()));
    }

    /**
     * The text after "DATA:" (or the MESSAGE of a failure) as one line ending in "\n".
     */
    static String outputOf(String line) {
        int start = line.indexOf(",DATA:");
        // Example: "CMD:27,INFO:0,DATA:seq=1 time=2ms\r\n" gives "seq=1 time=2ms\n"; any commas
        // after DATA: stay in the text.
        String text = start < 0 ? CommonUtil.getValue("MESSAGE", line.trim()) : line.substring(start + 6);
        // String.valueOf turns a null text into "null"; trailing CR and LF characters are stripped
        // and a single LF is added.
        return String.valueOf(text).replaceAll("[\r\n]+$", "") + "\n";
    }

    public static class Ping {
        public String address;
    }

    public interface LanTestBackCall {
        void backMsg(String msg);
    }
}
