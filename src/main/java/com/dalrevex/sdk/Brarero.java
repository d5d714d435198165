/*
 * Serves as the SDK's single entry point for the Bluetooth link and mode switching. It turns calls
 * into messages sent through ServiceEngine, and turns the service's status messages back into
 * listener calls. The constructor registers a main-looper Handler with ServiceEngine, so connect
 * success, failure and disconnect reach ConnectBluetoothListener on the main thread. Mode
 * switching goes through one lazily created SwitchModeOperation whose callback forwards to
 * SwitchModeListener. Logging and crash capture are switched through static utilities.
 */
package com.dalrevex.sdk;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.bluetooth.BluetoothDeviceDTO;
import com.dalrevex.sdk.operation.blue.SwitchModeOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectBluetoothReadMsg;
import com.dalrevex.sdk.service.serviceread.DisConnectBluetoothReadMsg;
import com.dalrevex.sdk.service.servicesend.ConnectFailSendMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.DisConnectSendMsg;
import com.dalrevex.sdk.util.CrashHandler;
import com.dalrevex.sdk.util.LogcatUtil;

/**
 * 功能：SDK函数入口，里面只有Grandway的单实例，所有函数操作都在Grandway类里面
 */
public class Brarero {
    /**
     * Created once when the class is initialized, so the constructor registers the handler with
     * ServiceEngine exactly once.
     */
    private static final Brarero ourInstance = new Brarero();
    private SwitchModeOperation switchModeOperation;
    private ConnectBluetoothListener connectBluetoothListener;
    private SwitchModeListener switchModeListener;
    private boolean isConnect;
    /**
     * Bound to the main Looper, so listener callbacks always run on the main thread; messages
     * whose obj is none of these three types are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof ConnectSuccessSendMsg) {
                isConnect = true;
                if (connectBluetoothListener != null) connectBluetoothListener.connectSuccess();
            } else if (msg.obj instanceof ConnectFailSendMsg) {
                isConnect = false;
                if (connectBluetoothListener != null) connectBluetoothListener.connectFail();
            } else if (msg.obj instanceof DisConnectSendMsg) {
                isConnect = false;
                if (connectBluetoothListener != null) connectBluetoothListener.disConnect();
            }
        }
    };

    public static Brarero getInstance() {
        return ourInstance;
    }

    private Brarero() {
        ServiceEngine.getServiceEngine().addHandler(handler);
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
        // not as a return value.
        ServiceEngine.getServiceEngine().sendDataToService(connectBluetoothReadMsg);
    }

    /**
     * 设置蓝牙连接回调接口，此接口注意不能在在多处监听此函数，后者会替换前者，造成无法回传的情况
     * 记得在不需要的时候置空
     *
     * @param connectBluetoothListener 连接蓝牙回调接口
     */
    public void setConnectBluetoothListener(ConnectBluetoothListener connectBluetoothListener) {
        // Any earlier listener is simply replaced; passing null clears it, so later connection
        // events are dropped.
        if (connectBluetoothListener != null) this.connectBluetoothListener = null;
        this.connectBluetoothListener = connectBluetoothListener;
    }

    public void disConnectBluetooth() {
        // Drops every status message still queued on handler, so events queued before the
        // disconnect request are never delivered; messages posted afterwards still arrive.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectBluetoothReadMsg());
    }

    /**
     * 打印日志到控制台的函数
     */
    public void openLog() {
        // A static flag, so it switches logging for the whole SDK rather than for this instance
        // only.
        LogcatUtil.debug = true;
    }

    /**
     * 关闭日志打印到控制台的函数
     */
    public void closeLog() {
        LogcatUtil.debug = false;
    }

    /**
     * 保存错误日志函数
     *
     * @param application 需要传入Application
     */
    public void setCrashLog(Application application) {
        CrashHandler.getInstance().init(application);
    }

    /**
     * 切换模式的操作
     * 1、CAT：开启Cat模式
     * 2、OTDR：关闭Cat模式
     *
     * @param mode 传相应的模式过来
     */
    public void switchMode(Mode mode) {
        if (switchModeOperation == null) switchModeOperation = new SwitchModeOperation();
        // The callback is installed on every call and reads switchModeListener only when a result
        // arrives, so a listener set after switchMode still receives it.
        switchModeOperation.setSwitchModeCallback(new SwitchModeOperation.SwitchModeCallback() {
            @Override
            public void switchResult(boolean success) {
                if (switchModeListener != null) switchModeListener.switchResult(success);
            }

            @Override
            public void unConnect() {
                if (switchModeListener != null) switchModeListener.bluetoothDisconnect();
            }
        });
        // Both modes drive the same cat9607 switch: CAT turns it on and OTDR turns it off. A null
        // mode sends nothing but still installs the callback.
        if (mode == Mode.CAT) {
            switchModeOperation.switchMode(SwitchModeOperation.Mode.cat9607,
                    SwitchModeOperation.State.on);
        } else if (mode == Mode.OTDR) {
            switchModeOperation.switchMode(SwitchModeOperation.Mode.cat9607,
                    SwitchModeOperation.State.off);
        }
    }

    /**
     * 设置切换模式的回调接口
     * 设置的时候可以连续设置，但是记得不用的时候置空
     *
     * @param switchModeListener 切换模式的回调接口
     */
    public void setSwitchModeListener(SwitchModeListener switchModeListener) {
        if (switchModeListener != null) this.switchModeListener = null;
        this.switchModeListener = switchModeListener;
    }

    /**
     * 关闭切换模式的操作
     */
    public void closeSwitchModeListener() {
        if (switchModeOperation != null) {
            // Clearing the field makes the next switchMode build a new SwitchModeOperation instead
            // of reusing the closed one.
            switchModeOperation.close();
            switchModeOperation = null;
        }
    }

    public enum Mode {CAT, OTDR}

    /**
     * 连接蓝牙的回调接口
     */
    public interface ConnectBluetoothListener {
        void connectSuccess();

        void connectFail();

        void disConnect();
    }

    /**
     * 切换模式的回调接口
     */
    public interface SwitchModeListener {
        void switchResult(boolean success);

        void bluetoothDisconnect();
    }

}
