/*
 * Runs network speed tests over the Bluetooth link as a singleton. Connection status arrives from
 * ServiceEngine on a main-looper Handler and is reported to one SpeedTestCallBack. startSpeedTest
 * needs an open link. It first runs a CloseOperation, and only after that succeeds does it start a
 * Speed2Operation whose progress, averages and errors are forwarded to the callback. A failed or
 * lost link closes both operations before the callback is told. The handler, startSpeedTest and
 * dissConnect share isConnect, the two operation fields and the callback.
 */
package com.dalrevex.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalrevex.sdk.bluetooth.BluetoothDeviceDTO;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.operation.blue.CloseOperation;
import com.dalrevex.sdk.operation.blue.Speed2Operation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectBluetoothReadMsg;
import com.dalrevex.sdk.service.serviceread.DisConnectBluetoothReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectFailSendMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.DisConnectSendMsg;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.PreferenceManager;

/**
 * 功能：测速入口
 */
public class SpeedTestEngine {
    /**
     * Thread count given to each new Speed2Operation; a change takes effect from the next test
     * that starts.
     */
    public int count = 4;
    private static final SpeedTestEngine ourInstance = new SpeedTestEngine();
    private Speed2Operation speed2Operation;
    private CloseOperation closeOperation;
    private SpeedTestCallBack brareroCallBack;
    private boolean isConnect;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof ConnectSuccessSendMsg) {
                isConnect = true;
                if (brareroCallBack != null) brareroCallBack.connectSuccess();
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                isConnect = false;
                // Running operations are closed before connectFail is reported.
                close();
                if (brareroCallBack != null) brareroCallBack.connectFail();
            } else if (msg.obj instanceof DisConnectSendMsg) {
                isConnect = false;
                close();
                if (brareroCallBack != null) brareroCallBack.dissConnect();
            }
        }
    };
    private SpeedTestEngine() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public static SpeedTestEngine getInstance() {
        return ourInstance;
    }

    /**
     * The fields keep the closed objects; startSpeedTest and closeSuccess close and replace them
     * on the next run.
     */
    private void close() {
        if (closeOperation != null) closeOperation.close();
        if (speed2Operation != null) speed2Operation.close();
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        PreferenceManager.init(context);
    }

    /**
     * 连接蓝牙的函数
     *
     * @param bluetoothDevice 蓝牙设备
     *                        1、传null则不指定蓝牙设备
     *                        2、不为null则，代表连接指定的蓝牙设备
     */
    public void connectBluetooth(BluetoothDevice bluetoothDevice) {
        ConnectBluetoothReadMsg connectBluetoothReadMsg;
        if (bluetoothDevice == null) connectBluetoothReadMsg = new ConnectBluetoothReadMsg(null);
        else connectBluetoothReadMsg =
                new ConnectBluetoothReadMsg(new BluetoothDeviceDTO(bluetoothDevice));
        // The outcome arrives later as a ConnectSuccessSendMsg or ConnectFailSendMsg on handler,
        // which sets isConnect.
        ServiceEngine.getServiceEngine().sendDataToService(connectBluetoothReadMsg);
    }

    /**
     * 开始测速
     *
     * @param parameter 测速入参 ，URL可以为空,为空时使用Const.getSpeedAddress
     */
    public void startSpeedTest(Parameter parameter) {
            // isConnect follows the link: set on connect, cleared on a failure or disconnect.
            if (!isConnect) {
                if (brareroCallBack != null) brareroCallBack.dissConnect();
                return;
            }
            // A null parameter is reported through testSpeedFail rather than thrown.
            if (parameter == null) {
                if (brareroCallBack != null) brareroCallBack.testSpeedFail("入参不能为空");
                return;
            }
            // The default URL is written into the caller's Parameter object, so that object keeps
            // it for later runs.
            if (TextUtils.isEmpty(parameter.url)) parameter.url = Const.getSpeedAddress;
            LogcatUtil.d(parameter.url);
            // The previous close step is stopped before a new one replaces the field.
            if (closeOperation != null) closeOperation.close();
            // The speed test is started only from closeSuccess(); the message passed to closeFail is
            // reported through testSpeedFail.
            closeOperation = new CloseOperation(new CloseOperation.CloseCallBack() {
                @Override
                public void closeSuccess() {
                    // A test from an earlier run is closed before the field is replaced, so this
                    // field holds at most one Speed2Operation.
                    if (speed2Operation != null) speed2Operation.close();
                    speed2Operation = new Speed2Operation(parameter);
                    speed2Operation.setSpeedTestCallback(new Speed2Operation.SpeedTestCallback() {
                        @Override
                        public void fail(String data) {
                            if (brareroCallBack != null) brareroCallBack.testSpeedFail(data);
                        }

                        @Override
                        public void speed(SpeedResult data) {
                            if (brareroCallBack != null) brareroCallBack.testSpeed(data);
                        }

                        @Override
                        public void upload(AverageResult data) {
                            if (brareroCallBack != null) brareroCallBack.uploadResult(data);
                        }
                    });
                    // count is read when the close step succeeds, not when startSpeedTest was
                    // called.
                    speed2Operation.threadNum = count;
                    speed2Operation.start();
                }

                @Override
                public void closeFail(String data) {
                    if (brareroCallBack != null) brareroCallBack.testSpeedFail(data);
                }
            });
            closeOperation.start();
    }

    /**
     * 断开蓝牙的函数
     */
    public void dissConnect() {
        // Queued status messages are dropped first, then the test is stopped and the disconnect
        // request is sent. A DisConnectSendMsg posted afterwards still closes both operations and
        // notifies the callback.
        handler.removeCallbacksAndMessages(null);
        if (speed2Operation != null) speed2Operation.close();
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectBluetoothReadMsg());
    }

    /**
     * 设置测速回调，此接口注意不能在在多处监听此函数，后者会替换前者，造成无法回传的情况
     * 记得在不需要的时候置空
     *
     * @param brareroCallBack 测速回调
     */
    public void setSpeedTestCallBack(SpeedTestCallBack brareroCallBack) {
        // Replaces any earlier callback; null stops all reports, connection events included.
        if (brareroCallBack != null) this.brareroCallBack = null;
        this.brareroCallBack = brareroCallBack;
    }

    public void upgrade(){

    }

    public interface SpeedTestCallBack {
        int DOWN_SPEED = 1;
        int UP_SPEED = 2;

        /**
         * 测速回调
         *
         * @param speedResult 测速结果
         */
        void testSpeed(SpeedResult speedResult);

        /**
         * 上传结果回调
         *
         * @param averageResult 结果
         */
        void uploadResult(AverageResult averageResult);

        /**
         * 出现错误的回调
         * @param errMsg 错误信息
         */
        void testSpeedFail(String errMsg);

        /**
         * 连接成功的回调
         */
        void connectSuccess();

        /**
         * 连接失败的回调
         */
        void connectFail();

        /**
         * 断开连接的回调
         */
        void dissConnect();
    }
}
