/*
 * Sends text commands over the BluetoothEngine connection and passes each reply, decoded as a
 * string, to a listener. The four queries (wavelength, power, history count, one history entry)
 * share a retry timer. Each send posts timeoutHandler 500 ms ahead, and a reply or write failure
 * removes it. When it fires the query is sent again, up to three retries, and then onFail goes to
 * the listener picked by commandType. Because commandType, timeoutCount and historyIndex are
 * single fields, only the most recently started query is retried. Calibration commands use no
 * timer and report to the listener passed with each call, and every command method reports
 * bluetoothDisconnect instead of sending when the link is down.
 */
package com.dalrevex.sdk.operation;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.FHP2Commands;

/**
 * 获取功率信息
 */

public class GetPowerInfoOperation extends BaseOperation {


    /**
     * Receives wavelength results, and also the results, timeouts, write failures and disconnects
     * of single-entry history queries made through getHistory.
     */
    public interface GetPowerWaveLengthListener {
        void getWaveLength(String pw);

        void onFail();

        void bluetoothDisconnect();

    }

    public interface GetPowerValueListener {
        /**
         * Receives the raw reply text of the power query and of each calibration command.
         */
        void getPowerValue(String pw);

        void onFail();

        void bluetoothDisconnect();
    }

    public interface GetHistoryLengthListener {
        /**
         * Receives the history count already parsed as an int.
         */
        void getHistoryLength(int length);

        void onFail();

        void bluetoothDisconnect();
    }

    /**
     * Shared by the wavelength query and getHistory; getHistory overwrites it with its own
     * argument, so later wavelength results also go there.
     */
    private GetPowerWaveLengthListener getPowerWaveLengthListener;
    private GetPowerValueListener getPowerValueListener;
    private GetHistoryLengthListener getHistoryLengthListener;


    /**
     * Created on the constructing thread's looper, so timeouts and retries run on that thread.
     */
    private Handler handler = new Handler();


    /**
     * 获取当前的波长
     */
    public void getPowerWaveLength() {
        // Reset so a new query gets its full three retries even if an earlier one used some.
        timeoutCount = 0;
        commandType = 1;
        doGetPowerWaveLength();
    }


    /**
     * Counts retries of the current query; once it is 3, the next timeout reports onFail instead
     * of resending.
     */
    private int timeoutCount = 0;//查询超时后次数
    /**
     * Picks which query a timeout resends and which listener gets onFail; set by each public query
     * method.
     */
    private int commandType = 0;//1 查询波长值 2查询光功率值 3查询当前最大历史值  4查询第几条历史值
    /**
     * A device that never answers fails after four sends, about 4 × 500 = 2000 ms.
     */
    private int timeoutTime = 500;//超时时间，500毫秒

    private void doGetPowerWaveLength() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // Posted before the send, so even a callback that comes back at once finds it there to
            // remove.
            handler.postDelayed(timeoutHandler, timeoutTime);
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get wavelength"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] result) {
                    handler.removeCallbacks(timeoutHandler);
                    // The bytes are decoded with the platform default charset and passed on
                    // unchanged, so any trailing newline stays in the text.
                    getPowerWaveLengthListener.getWaveLength(new String(result));
                }

                @Override
                public void onWriteFailed() {
                    handler.removeCallbacks(timeoutHandler);
                    // A failed write reports at once and is not retried.
                    getPowerWaveLengthListener.onFail();
                }
            });
        } else {
            // When not connected no timer is posted, so there is no retry.
            if (null != getPowerWaveLengthListener) {
                getPowerWaveLengthListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * 查询当前功率值
     */
    public void getPowerValue() {
        timeoutCount = 0;
        commandType = 2;
        doGetPowerValue();
    }

    private void doGetPowerValue() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            handler.postDelayed(timeoutHandler, timeoutTime);
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get power"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] result) {
                    handler.removeCallbacks(timeoutHandler);
                    // Raw text as received; unlike the history count, no newline is stripped.
                    getPowerValueListener.getPowerValue(new String(result));
                }

                @Override
                public void onWriteFailed() {
                    handler.removeCallbacks(timeoutHandler);
                    getPowerValueListener.onFail();
                }
            });
        } else {
            if (null != getPowerValueListener) {
                getPowerValueListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * 查询历史记录数量
     */
    public void getHistoryValue() {
        timeoutCount = 0;
        commandType = 3;
        doGetHistoryValue();
    }

    private void doGetHistoryValue() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            handler.postDelayed(timeoutHandler, timeoutTime);
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get history"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] result) {
                    handler.removeCallbacks(timeoutHandler);
                    try {
                        // Newlines are stripped before parsing. A reply that is not an integer
                        // gives onFail.
                        getHistoryLengthListener.getHistoryLength(Integer.valueOf(new String(result).replace("\n", "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        getHistoryLengthListener.onFail();
                    }
                }

                @Override
                public void onWriteFailed() {
                    handler.removeCallbacks(timeoutHandler);
                    getHistoryLengthListener.onFail();
                }
            });
        } else {
            if (null != getHistoryLengthListener) {
                getHistoryLengthListener.bluetoothDisconnect();
            }
        }
    }


    /**
     * Kept so every retry of getHistory asks for the same entry.
     */
    int historyIndex = 0;

    /**
     * 查询第几条索引的历史值
     */
    public void getHistory(int index, GetPowerWaveLengthListener getPowerWaveLengthListener) {
        // Replaces the listener set through setPowerWareLengthListener.
        this.getPowerWaveLengthListener = getPowerWaveLengthListener;
        timeoutCount = 0;
        commandType = 4;
        historyIndex = index;
        doGetHistory(historyIndex);
    }

    private void doGetHistory(int index) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            handler.postDelayed(timeoutHandler, timeoutTime);
            // The index goes as the command's second part; the count query sends "get history"
            // alone.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("get history", String.valueOf(index)), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] result) {
                    handler.removeCallbacks(timeoutHandler);
                    getPowerWaveLengthListener.getWaveLength(new String(result));
                }

                @Override
                public void onWriteFailed() {
                    // Write failure and disconnect go to the listener passed to getHistory, as the entry does.
                    handler.removeCallbacks(timeoutHandler);
                    getPowerWaveLengthListener.onFail();
                }
            });
        } else {
            if (null != getPowerWaveLengthListener) {
                getPowerWaveLengthListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * 开始校准
     */
    public void startCalibration(final GetPowerValueListener powerValueListener) {
        // Sent once, with no timeout or retry, leaving commandType and timeoutCount untouched.
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal start"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] result) {
                    powerValueListener.getPowerValue(new String(result));
                }

                @Override
                public void onWriteFailed() {
                    // A failed write goes straight to onFail.
                    powerValueListener.onFail();
                }
            });
        } else {
            if (null != powerValueListener) {
                powerValueListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * 结束校准
     */
    public void endCalibration(final GetPowerValueListener powerValueListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // Same pattern as startCalibration with the stop command.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal stop"), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] result) {
                    powerValueListener.getPowerValue(new String(result));
                }

                @Override
                public void onWriteFailed() {
                    powerValueListener.onFail();
                }
            });
        } else {
            if (null != powerValueListener) {
                powerValueListener.bluetoothDisconnect();
            }
        }
    }


    /**
     * 设置校准到几级
     */
    public void setLevel(int level, final GetPowerValueListener powerValueListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // The level is sent as decimal text in the command's second part.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal level", String.valueOf(level)), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] result) {
                    powerValueListener.getPowerValue(new String(result));
                }

                @Override
                public void onWriteFailed() {
                    powerValueListener.onFail();
                }
            });
        } else {
            if (null != powerValueListener) {
                powerValueListener.bluetoothDisconnect();
            }
        }
    }

    /**
     * 向第几级写几个dbm
     *
     * @param point     代表校准的几级
     */
    public void writeValue(int point, float dbm, final GetPowerValueListener powerValueListener) {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            // String.valueOf turns the float into text, such as "-10.5" for -10.5f.
            BluetoothEngine.getBluetoothEngine().sendData(new FHP2Commands("cal point", String.valueOf(point), String.valueOf(dbm)), new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] result) {
                    powerValueListener.getPowerValue(new String(result));
                }

                @Override
                public void onWriteFailed() {
                    powerValueListener.onFail();
                }
            });
        } else {
            if (null != powerValueListener) {
                powerValueListener.bluetoothDisconnect();
            }
        }
    }

    public void setHistoryLengthListener(GetHistoryLengthListener h) {
        this.getHistoryLengthListener = h;
    }

    /**
     * getHistory replaces whatever is set here.
     */
    public void setPowerWareLengthListener(GetPowerWaveLengthListener pwLis) {
        this.getPowerWaveLengthListener = pwLis;
    }

    public void setPowerValueListener(GetPowerValueListener powerValueListener) {
        this.getPowerValueListener = powerValueListener;
    }

    @Override
    public void close() {

    }


    Runnable timeoutHandler = new Runnable() {
        @Override
        public void run() {
            // Trace: the first three timeouts raise timeoutCount to 1, 2 and 3 and resend; the
            // fourth finds 3 and reports failure.
            if (timeoutCount >= 3) {
                //超过重试次数，提示超时
                if (commandType == 1) {
                    if (null != getPowerWaveLengthListener) {
                        getPowerWaveLengthListener.onFail();
                    }
                } else if (commandType == 2) {
                    if (null != getPowerValueListener) {
                        getPowerValueListener.onFail();
                    }
                } else if (commandType == 3) {
                    if (null != getHistoryLengthListener) {
                        getHistoryLengthListener.onFail();
                    }
                } else if (commandType == 4) {
                    if (null != getPowerWaveLengthListener) {
                        getPowerWaveLengthListener.onFail();
                    }
                }
                handler.removeCallbacks(timeoutHandler);
            } else {
                // Counted before resending; the do-method posts a fresh timeout for the new send.
                timeoutCount++;
                if (commandType == 1) {
                    doGetPowerWaveLength();
                } else if (commandType == 2) {
                    doGetPowerValue();
                } else if (commandType == 3) {
                    doGetHistoryValue();
                } else if (commandType == 4) {
                    doGetHistory(historyIndex);
                }
            }
        }
    };
}
