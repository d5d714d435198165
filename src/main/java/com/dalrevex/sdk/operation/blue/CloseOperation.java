/*
 * Sends an interrupt for the tester's speed test and waits for the matching answer line, the
 * disconnect notice or the timeout, whichever comes first. Each outcome calls close() before the
 * callback, so only the first outcome reaches the callback.
 */
package com.dalrevex.sdk.operation.blue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.blue.InterruptSpeedSignal;
import com.dalrevex.sdk.util.CommonUtil;

/**
 * Ends whatever speed test the tester is running, so a new one starts clean: closeSuccess() on
 * the tester's answer, closeFail(msg) on a failure answer, no link, or no answer within TIMEOUT.
 */
public class CloseOperation extends BaseOperation {
    private static final long TIMEOUT = 3000;
    private CloseCallBack closeCallBack;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof StringReply) {
                String line = ((StringReply) msg.obj).data.trim();
                // Only the answer to the interrupt, "CMD:67,...", counts; other running lines are
                // ignored.
                if (!line.startsWith("CMD:" + CmdMessage.MSG_INTERRUPT_SPEEDTEST.getValue() + ",")) return;
                close();
                // INFO "0" means the test stopped; otherwise the tester's MESSAGE is passed on.
                if ("0".equals(CommonUtil.getValue("INFO", line))) closeCallBack.closeSuccess();
                else closeCallBack.closeFail(CommonUtil.getValue("MESSAGE", line));
            } else if (msg.obj instanceof UnConnectSendMsg) {
                close();
                closeCallBack.closeFail("蓝牙未连接");
            }
        }
    };

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            close();
            closeCallBack.closeFail("请求超时");
        }
    };

    /**
     * closeCallBack is required; every outcome calls it without a null check.
     */
    public CloseOperation(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void start() {
        // The handler is registered on each start and removed by close.
        ServiceEngine.getServiceEngine().addHandler(handler);
        // The timer is armed before sending, so even a lost request ends in a callback.
        handler.postDelayed(timeout, TIMEOUT);
        ServiceEngine.getServiceEngine().sendDataToService(new InterruptSpeedSignal());
    }

    @Override
    public void close() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface CloseCallBack {
        /**
         * The tester has no test running any more.
         */
        void closeSuccess();

        void closeFail(String msg);
    }
}
