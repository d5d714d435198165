/*
 * Drives one HTTP speed test on the tester through ServiceEngine. start registers the handler and
 * either fetches a test address or starts at once; interval lines become speed() calls. The
 * AVERAGESPEED line is uploaded as an AverageResult, and a successful upload answer ends the run
 * with upload(). Every failure, a lost link included, goes through fail, which closes before
 * calling back, so later lines are ignored.
 */
package com.dalrevex.sdk.operation.blue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.AverageResult;
import com.dalrevex.sdk.Parameter;
import com.dalrevex.sdk.SpeedResult;
import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.GetSpeedAddressReply;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.replys.blue.UploadResultAddressReply;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.cmd.GetSpeedAddressSignal;
import com.dalrevex.sdk.service.signal.cmd.StartHttpSpeedTestSignal;
import com.dalrevex.sdk.service.signal.cmd.UploadResultSignal;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.SpeedLogUtil;

/**
 * One HTTP speed test of the tester. With the url Const.getSpeedAddress the tester first fetches
 * a test address from it; the test then runs on threadNum connections, each interval comes back as
 * speed(), and the averages are uploaded with the Parameter's fields before upload(). Every line
 * of the test goes to the speed log.
 */
public class Speed2Operation extends BaseOperation {
    /**
     * KB read at a time by each connection.
     */
    private static final String BUFFER_SIZE = "64";
    /**
     * Number of connections the tester opens; it must be set before start, since it is read when
     * the test begins.
     */
    public int threadNum;
    private Parameter parameter;
    private SpeedTestCallback speedTestCallback;
    private AverageResult averageResult;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetSpeedAddressReply) {
                GetSpeedAddressReply reply = (GetSpeedAddressReply) msg.obj;
                // On success, the address in the answer's data starts the test; a null response
                // means the fetch itself failed, and info is reported instead.
                if (reply.isSuccess()) startTest(reply.response.data);
                else fail(reply.response == null ? "获取测速地址失败:" + reply.info : reply.response.message);
            } else if (msg.obj instanceof StringReply) {
                String line = ((StringReply) msg.obj).data.trim();
                // Only lines of the HTTP speed test ("CMD:20,") are parsed; other running text is
                // ignored.
                if (line.startsWith("CMD:" + CmdMessage.MSG_START_HTTP_SPEEDTEST.getValue() + ",")) paseLine(line);
            } else if (msg.obj instanceof UploadResultAddressReply) {
                UploadResultAddressReply reply = (UploadResultAddressReply) msg.obj;
                SpeedLogUtil.getSpeedLogUtil().write(reply.code + " " + reply.data);
                if (!reply.isSuccess()) {
                    fail(reply.info == null ? reply.message : "上传结果失败:" + reply.info);
                    return;
                }
                // Closed before the callback, so the run has ended when the caller hears of it;
                // averageResult is the one built from the AVERAGESPEED line.
                close();
                if (speedTestCallback != null) speedTestCallback.upload(averageResult);
            } else if (msg.obj instanceof UnConnectSendMsg) {
                fail("蓝牙未连接");
            }
        }
    };

    public Speed2Operation(Parameter parameter) {
        this.parameter = parameter;
    }

    public void setSpeedTestCallback(SpeedTestCallback speedTestCallback) {
        this.speedTestCallback = speedTestCallback;
    }

    public void start() {
        // One log file per test; SpeedLogUtil does not use the Application.
        SpeedLogUtil.getSpeedLogUtil().init(null);
        // Registered here rather than in the constructor, so answers are heard only from start
        // until close.
        ServiceEngine.getServiceEngine().addHandler(handler);
        // Only a url equal to Const.getSpeedAddress makes the tester fetch an address first; any
        // other value is passed to the test unchanged as its address.
        if (Const.getSpeedAddress.equals(parameter.url)) {
            ServiceEngine.getServiceEngine().sendDataToService(new GetSpeedAddressSignal(parameter.url));
        } else {
            startTest(parameter.url);
        }
    }

    private void startTest(String address) {
        SpeedLogUtil.getSpeedLogUtil().write(address);
        ServiceEngine.getServiceEngine().sendDataToService(new StartHttpSpeedTestSignal(address, BUFFER_SIZE, threadNum));
    }

    /**
     * A line of the test: an interval's speed, or the averages, which are then uploaded.
     */
    private void paseLine(String line) {
        SpeedLogUtil.getSpeedLogUtil().write(line);
        // Failure is checked first, so an averages line that reports a failure is not uploaded.
        if (!"0".equals(CommonUtil.getValue("INFO", line))) {
            fail(CommonUtil.getValue("MESSAGE", line));
        } else if (line.contains("AVERAGESPEED")) {
            averageResult = new AverageResult(line);
            ServiceEngine.getServiceEngine().sendDataToService(new UploadResultSignal(parameter, averageResult));
        } else if (speedTestCallback != null) {
            // Example: "CMD:20,INFO:0,SPEED:12.50 Mbps" has INFO 0 and no AVERAGESPEED, so it
            // becomes a speed() call.
            speedTestCallback.speed(new SpeedResult(line));
        }
    }

    private void fail(String msg) {
        // Closing first also closes the speed log, so nothing after a failure is written to it.
        close();
        if (speedTestCallback != null) speedTestCallback.fail(msg);
    }

    @Override
    public void close() {
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
        SpeedLogUtil.getSpeedLogUtil().close();
    }

    public interface SpeedTestCallback {
        void fail(String msg);

        void speed(SpeedResult speedResult);

        void upload(AverageResult averageResult);
    }
}
