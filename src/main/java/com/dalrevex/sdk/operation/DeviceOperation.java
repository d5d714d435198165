/*
 * Sends one text command at a time to the tester over Bluetooth and turns its one-line answer into
 * a listener call. send stores the waiting Request, arms the timeout and writes the command. The
 * write callbacks, the timeout and close all act on the main-thread handler, where finish answers
 * only the current Request, and only once. A link that is down is reported at once, before
 * anything is sent or timed.
 */
package com.dalrevex.sdk.operation;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.LogcatUtil;

/**
 * 设备信息与设置：版本、软件复位、蜂鸣器、关机、重启。
 * One request at a time: a new request replaces the one still waiting. Every listener is called on
 * the main thread; a request with no answer in timeoutTime ends in onFail.
 */
public class DeviceOperation extends BaseOperation {

    public interface GetDeviceVersionListener {
        void getDeviceVersion(String mode, String swVersion);

        void onFail();

        void bluetoothDisconnect();
    }

    public interface SoftwareResetListener {
        void onReslut(boolean result);

        void bluetoothDisconnect();
    }

    public interface OpenBuzzerListener {
        void onResult(String result);

        void onFail();

        void bluetoothDisconnect();
    }

    public interface SetDeviceListener {
        void onResult(String result);

        void onFail();

        void bluetoothDisconnect();
    }

    /**
     * The request waiting for its answer: answer(null) means no answer in time or a failed write.
     */
    private interface Request {
        void answer(String result);
    }

    private GetDeviceVersionListener getDeviceVersionListener;
    private SoftwareResetListener softwareResetListener;
    /**
     * The only Request that can still be answered; replacing it drops the earlier one, whose
     * listener then hears nothing.
     */
    private Request request;
    private int timeoutTime = 2000;//超时时间，毫秒
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Fires timeoutTime after the latest send and answers the current request with null.
     */
    private Runnable timeoutHandler = new Runnable() {
        @Override
        public void run() {
            finish(request, null);
        }
    };

    /**
     * 读取设备型号与软件版本，回复 "MODEL:<型号>,VERSION:<版本>"
     */
    public void getDeviceVersion() {
        // With the link down, nothing is sent and no timeout is armed.
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            if (null != getDeviceVersionListener) {
                getDeviceVersionListener.bluetoothDisconnect();
            }
            return;
        }
        // Captured now, so a listener set later does not get this answer; with a null listener the
        // command is still sent, but its answer is ignored.
        final GetDeviceVersionListener listener = getDeviceVersionListener;
        send(new FHP2Commands("get version"), result -> {
            if (null == listener) {
                return;
            }
            String mode = CommonUtil.getValue("MODEL", result);
            // An answer that yields no MODEL value counts as a failure.
            if (mode == null) {
                listener.onFail();
            } else {
                listener.getDeviceVersion(mode, CommonUtil.getValue("VERSION", result));
            }
        });
    }

    /**
     * 软件复位：设置恢复为出厂值
     */
    public void softwareReset() {
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            if (null != softwareResetListener) {
                softwareResetListener.bluetoothDisconnect();
            }
            return;
        }
        final SoftwareResetListener listener = softwareResetListener;
        send(new FHP2Commands("reset"), result -> {
            if (null != listener) {
                // Success only when the answer contains "OK"; a timeout or a failed write reports
                // false, since there is no fail callback.
                listener.onReslut(result != null && result.contains("OK"));
            }
        });
    }

    /**
     * 切换蜂鸣器
     *
     * @param isOpen 蜂鸣器当前是否打开；打开时关闭它，关闭时打开它
     */
    public void setBuzzer(boolean isOpen, final OpenBuzzerListener openBuzzerListener) {
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // The listener is required here; it is used without a null check.
            openBuzzerListener.bluetoothDisconnect();
            return;
        }
        // The argument is the state wanted next: isOpen true sends "set buzzer 0", and false sends
        // "set buzzer 1".
        send(new FHP2Commands("set buzzer", isOpen ? "0" : "1"), result -> {
            if (result == null) {
                openBuzzerListener.onFail();
            } else {
                openBuzzerListener.onResult(result);
            }
        });
    }

    /**
     * 关机
     */
    public void closeDevice(SetDeviceListener setDeviceListener) {
        setDevice(new FHP2Commands("poweroff"), setDeviceListener);
    }

    /**
     * 重启
     */
    public void rebootDevice(SetDeviceListener setDeviceListener) {
        setDevice(new FHP2Commands("reboot"), setDeviceListener);
    }

    /**
     * Shared by power-off and reboot: a null answer (timeout or failed write) goes to onFail, and
     * any text goes to onResult.
     */
    private void setDevice(FHP2Commands command, final SetDeviceListener setDeviceListener) {
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            setDeviceListener.bluetoothDisconnect();
            return;
        }
        send(command, result -> {
            if (result == null) {
                setDeviceListener.onFail();
            } else {
                setDeviceListener.onResult(result);
            }
        });
    }

    private void send(FHP2Commands command, final Request r) {
        // The old timeout is cleared and request is set before the write, so an answer that
        // arrives at once already matches r.
        handler.removeCallbacks(timeoutHandler);
        request = r;
        handler.postDelayed(timeoutHandler, timeoutTime);
        BluetoothEngine.getBluetoothEngine().sendData(command, new BluetoothEngine.BluetoothResultCallBack() {
            @Override
            public void onResult(BluetoothDevice device, byte[] data) {
                // Decoded with the platform charset and trimmed, which removes the line ending.
                final String result = new String(data).trim();
                // Posted to the main thread, where the timeout also runs, so finish never races
                // it.
                handler.post(() -> finish(r, result));
            }

            @Override
            public void onWriteFailed() {
                handler.post(() -> finish(r, null));
            }
        });
    }

    /**
     * Answers r once, if it is still the request waiting; a late or second answer is dropped.
     */
    private void finish(Request r, String result) {
        // Example: getDeviceVersion, then softwareReset before the version answer; request now
        // holds the reset's r, so the version answer that arrives later is dropped here.
        if (r == null || r != request) {
            return;
        }
        // Cleared before answering, so a timeout or a second answer for r finds no match.
        request = null;
        handler.removeCallbacks(timeoutHandler);
        LogcatUtil.d("device answer: " + result);
        r.answer(result);
    }

    public void setDeviceVersionListener(GetDeviceVersionListener getDeviceVersionListener) {
        this.getDeviceVersionListener = getDeviceVersionListener;
    }

    public void setSoftwareResetListener(SoftwareResetListener softwareResetListener) {
        this.softwareResetListener = softwareResetListener;
    }

    @Override
    public void close() {
        // A waiting request is dropped without calling its listener; a late answer for it then
        // returns early in finish.
        handler.removeCallbacks(timeoutHandler);
        request = null;
    }
}
