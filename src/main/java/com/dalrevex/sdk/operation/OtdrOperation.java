/*
 * Drives the tester's OTDR with binary requests and routes each reply to its listener. send
 * records the awaited op in waitOp, arms one timeout and sends the signal. The handler stays
 * registered with ServiceEngine for the object's life and accepts a reply only when its class
 * matches waitOp; received then ends the wait. A new request replaces the one still waiting, and
 * that earlier request's reply is ignored when it arrives.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.pojo.otdr.ODTRChartDTO;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrAttenuationReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrLinkTypeReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;
import com.dalrevex.sdk.service.signal.blue.otdr.OTDRBaseSignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * OTDR 操作: one binary request at a time (op 0 link type, 1 test result, 2 first curve,
 * 3 second curve, 4 joint amplitude). A reply whose check failed ends in resultCheckFail, no reply
 * within TIME_OUT in requestTimeOut. Callbacks run on the main thread.
 */
public class OtdrOperation extends BaseOperation {

    public interface OTDRResultListener {
        void testReslut(GetOtdrCalulationResultDataReply result);

        void requestTimeOut();

        void resultCheckFail();
    }

    public interface OTDRChartListener {
        void testResult(List<ODTRChartDTO> list);

        void requestTimeOut();

        void resultCheckFail();
    }

    public interface AttenuationListener {
        void result(String value);

        void requestTimeOut();
    }

    public interface LinkTypeListener {
        void linkType(int type, double distance, double loss);

        void requestTimeOut();

        void resultCheckFail();
    }

    /**
     * Milliseconds before an awaited reply counts as lost.
     */
    private static final int TIME_OUT = 10000;

    private OTDRResultListener otdrResultListener;
    private OTDRChartListener otdrChartListener;
    private AttenuationListener attenuationListener;
    private LinkTypeListener linkTypeListener;
    /**
     * The op whose reply is awaited, -1 for none. Replies of any other op are left alone.
     */
    private volatile int waitOp = -1;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Read once, so every check below sees the same awaited op.
            int op = waitOp;
            if (msg.obj instanceof GetOtdrLinkTypeReply) {
                // received both ends the wait and checks the reply, reporting a failed check
                // itself.
                if (op != 0 || !received((BlueReplyBase) msg.obj)) return;
                GetOtdrLinkTypeReply reply = (GetOtdrLinkTypeReply) msg.obj;
                if (linkTypeListener != null) linkTypeListener.linkType(reply.type, reply.distance, reply.loss);
                // The detail screens start with the link type and go on to the test result.
                if (otdrResultListener != null) send(1);
            } else if (msg.obj instanceof GetOtdrCalulationResultDataReply) {
                if (op != 1 || !received((BlueReplyBase) msg.obj)) return;
                if (otdrResultListener != null) otdrResultListener.testReslut((GetOtdrCalulationResultDataReply) msg.obj);
            } else if (msg.obj instanceof GetOtdrResultRawDataReply) {
                // Curves 2 and 3 share one reply class, so a late reply for one is accepted while
                // the other is awaited.
                if ((op != 2 && op != 3) || !received((BlueReplyBase) msg.obj)) return;
                short[] samples = ((GetOtdrResultRawDataReply) msg.obj).events;
                List<ODTRChartDTO> list = new ArrayList<>();
                for (int i = 0; i < samples.length; i++) {
                    // Each sample is read as unsigned (& 0xffff) and inverted: a raw short of
                    // -1001 reads as 64535, giving (65535 - 64535) / 1000 = 1.0; x is the sample
                    // index.
                    list.add(new ODTRChartDTO(i, (65535 - (samples[i] & 0xffff)) / 1000f));
                }
                if (otdrChartListener != null) otdrChartListener.testResult(list);
            } else if (msg.obj instanceof GetOtdrAttenuationReply) {
                if (op != 4 || !received((BlueReplyBase) msg.obj)) return;
                if (attenuationListener != null) {
                    attenuationListener.result(String.valueOf(((GetOtdrAttenuationReply) msg.obj).amplitude));
                }
            }
        }
    };

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            // Reports a timeout for whatever op is awaited; send, received and close cancel the
            // timer first, so it fires only for an op still awaited.
            fail(waitOp, true);
        }
    };

    /**
     * Registered for the object's life; close is needed to unregister it.
     */
    public OtdrOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 读取末端状态
     */
    public void getLinkType() {
        send(0);
    }

    /**
     * 获取第一条曲线
     */
    public void getOTDRChartAgain() {
        send(2);
    }

    /**
     * 获取第二条曲线
     */
    public void getOtdrChart() {
        send(3);
    }

    /**
     * 获取拼接幅值
     */
    public void getAttenuation() {
        send(4);
    }

    private void send(int op) {
        // One timer serves every op, so the old timeout is cancelled first.
        handler.removeCallbacks(timeOut);
        waitOp = op;
        handler.postDelayed(timeOut, TIME_OUT);
        // waitOp is set before sending, so a fast reply already matches.
        ServiceEngine.getServiceEngine().sendDataToService(new OTDRBaseSignal(op, (byte) 0));
    }

    /**
     * Ends the wait for the reply; false (after telling the listener) when its check failed.
     */
    private boolean received(BlueReplyBase reply) {
        // The wait ends whatever the check says, so a reply that failed its check is not also
        // reported as a timeout.
        handler.removeCallbacks(timeOut);
        int op = waitOp;
        waitOp = -1;
        if (reply.isSuccess()) return true;
        LogcatUtil.e("OTDR 校验失败 op=" + op);
        fail(op, false);
        return false;
    }

    private void fail(int op, boolean timeOut) {
        // Cleared before any listener runs, so a listener that starts a new request keeps its new
        // waitOp.
        waitOp = -1;
        // Attenuation has no check-fail callback, so a failed check is also reported as
        // requestTimeOut.
        if (op == 4) {
            if (attenuationListener != null) attenuationListener.requestTimeOut();
        } else if (op == 2 || op == 3) {
            if (otdrChartListener == null) return;
            if (timeOut) otdrChartListener.requestTimeOut();
            else otdrChartListener.resultCheckFail();
        } else if (op == 0 && linkTypeListener != null) {
            if (timeOut) linkTypeListener.requestTimeOut();
            else linkTypeListener.resultCheckFail();
        } else if (op >= 0 && otdrResultListener != null) {
            if (timeOut) otdrResultListener.requestTimeOut();
            else otdrResultListener.resultCheckFail();
        }
    }

    public void setOTDRResultListener(OTDRResultListener otdrResultListener) {
        this.otdrResultListener = otdrResultListener;
    }

    public void setOTDRChartListener(OTDRChartListener otdrChartListener) {
        this.otdrChartListener = otdrChartListener;
    }

    public void setAttenuationListener(AttenuationListener attenuationListener) {
        this.attenuationListener = attenuationListener;
    }

    public void setLinkTypeListener(LinkTypeListener linkTypeListener) {
        this.linkTypeListener = linkTypeListener;
    }

    @Override
    public void close() {
        // Unregisters the handler, so replies after close reach no listener.
        handler.removeCallbacks(timeOut);
        waitOp = -1;
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }
}
