/*
 * Manages one app-wide Bluetooth link to a device, over either classic serial (through BTManager)
 * or BLE (through BleManager), and hides which one is in use. A connect call records the link type
 * in bluetoothType, and every later send, status check, disconnect and firmware upgrade branches
 * on that field. Connect, failure and disconnect events go to the service Handler given to init as
 * Message objects, unless a per-call listener takes the connect outcome instead. Incoming bytes
 * arrive through onRead for classic and through BLE indications, and both paths share one reply
 * buffer and one result callback set by the most recent sendData. During a YModem firmware
 * upgrade, isUpdrade drops ordinary BLE writes and sends indication bytes to the upgrade input
 * stream instead.
 */
package com.dalrevex.sdk.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import cn.wandersnail.bluetooth.BTManager;
import cn.wandersnail.bluetooth.ConnectCallback;
import cn.wandersnail.bluetooth.Connection;
import cn.wandersnail.bluetooth.EventObserver;
import cn.wandersnail.bluetooth.WriteCallback;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brarero.upgrade.ymodem.BleInputStream;
import com.brarero.upgrade.ymodem.BleOutputStream;
import com.brarero.upgrade.ymodem.YModem;
import com.brarero.upgrade.ymodem.YModemUpgradeCallBack;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.servicesend.ConnectFailSendMsg;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.service.servicesend.DisConnectSendMsg;
import com.dalrevex.sdk.service.servicesend.IServiceSendMsg;
import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothEngine implements EventObserver {
    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can
     * recognise the enable-Bluetooth answer.
     */
    public static final int OPEN_BLUETOOTH = 10;
    /**
     * Possible values of bluetoothType. Its starting value 0 matches neither, and every send and
     * upgrade branch treats that as classic.
     */
    public static final int BLUETOOTH_CLASSIC = 9800;
    public static final int BLUETOOTH_BLE = 9900;

    /**
     * Receives every IServiceSendMsg built here. It stays null until init is called, and until
     * then sendMsg drops events.
     */
    private Handler mServiceHandler;

    private static final int BUILD_MESSAGE = 0;

    /**
     * Set by connectBluetooth before the connect attempt starts, so it holds the type of the last
     * device tried even if that attempt failed.
     */
    private int bluetoothType = 0;

    private static BluetoothEngine bluetoothEngine;
    private Connection connection;
    private BluetoothAdapter bluetoothAdapter;
    private boolean isConnect = false; //是否处于连接状态
    private boolean isUpdrade = false; //是否正在升级

    /**
     * Building the engine fetches the default adapter and registers it as a BTManager observer, so
     * classic data and state changes reach onRead and onConnectionStateChanged.
     */
    private BluetoothEngine() {
        getBluetoothAdapter();
    }

    private static void syncEngine() {
        if (bluetoothEngine == null) {
            bluetoothEngine = new BluetoothEngine();
        }
    }


    /**
     * Creates the single shared instance the first time it is asked for; later calls return that
     * same object.
     */
    public static BluetoothEngine getBluetoothEngine() {
        if (bluetoothEngine == null) {
            syncEngine();
        }
        return bluetoothEngine;
    }

    public void init(Handler serviceHandler) {
        mServiceHandler = serviceHandler;
    }

    /**
     * 获取蓝牙适配器
     */
    public BluetoothAdapter getBluetoothAdapter() {
        // Observer registration sits inside the null check, so it runs together with the first
        // successful adapter lookup and not on every call.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BTManager.getInstance().registerObserver(this);
        }
        return bluetoothAdapter;
    }

    /**
     * 蓝牙是否开启
     */
    public boolean isOpen() {
        // Returns false on hardware without a Bluetooth adapter instead of throwing.
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 获取已绑定的设备
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return bluetoothAdapter.getBondedDevices();
    }

    /**
     * 系统弹窗打开蓝牙，结果回调中接收
     */
    public void openBluetooth(Activity activity) {
        // When Bluetooth is already enabled no dialog appears and no activity result arrives.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, OPEN_BLUETOOTH);
        }

    }

    /**
     * 停止搜索
     */
    public void cancelDiscovery() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * 自动连接到已配对的蓝牙设备
     */
    public void autoConnectBluetooth() {
        //搜索到已配对的蓝牙，自动连接
        Set<BluetoothDevice> bondedDevices = getBondedDevices();
        // Connects only the first bonded device whose name contains any entry of Const.flags. For
        // example, with bonded names "Speaker" and "AB-12" and a flag "AB", only "AB-12" is
        // connected and both loops stop.
        boolean found = false;
        LogcatUtil.d("搜索到到蓝牙设备：" + bondedDevices.size());
        for (BluetoothDevice device : bondedDevices) {
            LogcatUtil.d(device.getName());
            for (String item : Const.flags) {
                // Devices with a null name are skipped rather than matched.
                if (device.getName() != null && device.getName().contains(item)) {
                    connectBluetooth(new BluetoothDeviceDTO(device));
                    found = true;
                    break;
                }
            }
            if (found) {
                //只连一个
                break;
            }
        }
        // Failure is reported here only when no name matched. When a match is found, success or
        // failure arrives later from connectBluetooth, through the service Handler because no
        // listener is passed.
        if (!found) {
            sendMsg(new ConnectFailSendMsg());
        }
    }


    public void connectBluetooth(BluetoothDeviceDTO deviceDto){
        connectBluetooth(deviceDto,null);
    }
    /**
     * 连接到蓝牙设备
     */
    public void connectBluetooth(BluetoothDeviceDTO deviceDto, DoConnectBluetoothListener doConnectBluetoothListener) {
        // Only devices that report the LE-only type take the BLE path. Classic, dual-mode and
        // unknown types all go through the classic serial connection.
        if (deviceDto.bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            bluetoothType = BLUETOOTH_BLE;
            BleManager.getInstance().connect(deviceDto.bluetoothDevice.getAddress(),new BleGattCallback() {
                @Override
                public void onStartConnect() {
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    if (doConnectBluetoothListener == null) {
                        sendMsg(new ConnectFailSendMsg());
                    } else {
                        doConnectBluetoothListener.connectFail();
                    }
                    isConnect = false;
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    // The device is stored at once so writes and status checks can find it, but
                    // success is reported and indications are enabled only after a 1000 ms delay
                    // posted on this thread's looper.
                    tempBleDevice = bleDevice;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (doConnectBluetoothListener == null) {
                                sendMsg(new ConnectSuccessSendMsg());
                            } else {
                                doConnectBluetoothListener.connectSuccess();
                            }
                            isConnect = true;
                            initIndicate(bleDevice);
                        }
                    },1000);
                }

                // Disconnects always go to the service Handler, even when a connect listener was
                // given.
                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    sendMsg(new DisConnectSendMsg());
                    isConnect = false;
                }
            });
        } else {
            bluetoothType = BLUETOOTH_CLASSIC;
            // Replaces any earlier classic connection object, and sendClassData, getConnectStatus
            // and the upgrade all use this new one.
            connection = BTManager.getInstance().createConnection(deviceDto.bluetoothDevice,null);
            // The standard Serial Port Profile UUID, used to open an RFCOMM serial channel.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            connection.connect(uuid, new ConnectCallback() {
                @Override
                public void onSuccess() {
                    if (doConnectBluetoothListener == null) {
                        sendMsg(new ConnectSuccessSendMsg());
                    } else {
                        doConnectBluetoothListener.connectSuccess();
                    }
                    isConnect = true;
                }

                @Override
                public void onFail(String address, Throwable throwable) {
                    LogcatUtil.d("连接失败");
                    if (doConnectBluetoothListener == null) {
                        sendMsg(new ConnectFailSendMsg());
                    } else {
                        doConnectBluetoothListener.connectFail();
                    }
                    isConnect = false;
                }
            });
        }
    }

    /**
     * Wraps the event in a Message with what = BUILD_MESSAGE (0) and the event as obj, and does
     * nothing if init has not supplied a Handler.
     */
    private void sendMsg(IServiceSendMsg serviceSendMsg) {
        if (mServiceHandler != null) {
            Message message = Message.obtain(null, BUILD_MESSAGE, serviceSendMsg);
            mServiceHandler.sendMessage(message);
        }
    }

    /**
     * Needs a classic connection made by connectBluetooth. Only failed writes are reported, to
     * whichever result callback the last sendData set; success is silent.
     */
    public void sendClassData(byte[] bytes) {
        connection.writeImmediately("1", bytes, new WriteCallback() {
            @Override
            public void onWrite(@NonNull BluetoothDevice device, @NonNull String command, @NonNull byte[] value, boolean isSuccess) {
                if (!isSuccess && bluetoothResultCallBack != null) {
                    bluetoothResultCallBack.onWriteFailed();
                }
            }
        });
    }

    /**
     * The BLE device from the last successful connect. BLE writes, indications and the BLE branch
     * of getConnectStatus all use it.
     */
    private BleDevice tempBleDevice;

    public void sendBleData(byte[] bytes) {
        // Commands are dropped while a firmware upgrade is running so they cannot mix with the
        // YModem bytes sent through sendBleDataToUpgrade.
        if(isUpdrade){
            return;
        }
        // Writes to characteristic fff2 of service fff0, while replies come back as indications on
        // fff1 (see initIndicate).
        BleManager.getInstance().write(tempBleDevice,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff2-0000-1000-8000-00805f9b34fb",
                bytes,true,true,20,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogcatUtil.e(">>>>>>onWriteFailure" + exception.toString());
                        if (bluetoothResultCallBack != null) {
                            bluetoothResultCallBack.onWriteFailed();
                        }
                    }
                });
    }

    /**
     * Same write as sendBleData but without the upgrade check, because the upgrade itself sends
     * through here. Failures are only logged and no callback is told.
     */
    public void sendBleDataToUpgrade(byte[] bytes) {
        BleManager.getInstance().write(tempBleDevice,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff2-0000-1000-8000-00805f9b34fb",
                bytes,true,true,20,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogcatUtil.e(">>>>>>onWriteFailure" + exception.toString());
                    }
                });
    }

    /**
     * 发送数据
     */
    public void sendData(BlueBaseSignal baseSignal, BluetoothResultCallBack bluetoothResultCallBack) {
        LogcatUtil.e(">>>>>>"+baseSignal.getSignalValue());
        // Framed mode: chunks are buffered until a reply is complete (see onRead). Leftover bytes
        // from an earlier unfinished reply are cleared first.
        justReturn = false;
        resultData = null;
        this.bluetoothResultCallBack = bluetoothResultCallBack;
        if (bluetoothType == BLUETOOTH_BLE) {
            // getBytes uses the platform default charset to turn the signal text into bytes.
            sendBleData(baseSignal.getSignalValue().getBytes());
        } else {
            sendClassData(baseSignal.getSignalValue().getBytes());
        }
    }
    /**
     * 发送数据
     */
    public void sendData(String data, BluetoothResultCallBack bluetoothResultCallBack) {
        LogcatUtil.e(">>>>>>"+data);
        resultData = null;
        // Raw mode: every incoming chunk goes to the callback as it arrives, without buffering.
        justReturn = true;
        this.bluetoothResultCallBack = bluetoothResultCallBack;
        if (bluetoothType == BLUETOOTH_BLE) {
            sendBleData(data.getBytes());
        } else {
            sendClassData(data.getBytes());
        }
    }
    /**
     * 发送数据
     */
    public void sendData(BaseSignal baseSignal) {
        // Switches to framed mode but keeps the callback and any buffered bytes from the previous
        // sendData, so replies go to whoever registered last.
        justReturn = false;
        LogcatUtil.e(">>>>>>"+baseSignal.getSignalValue());
        if (bluetoothType == BLUETOOTH_BLE) {
            sendBleData(baseSignal.getSignalValue().getBytes());
        } else {
            sendClassData(baseSignal.getSignalValue().getBytes());
        }
    }

    /**
     * Shared by onRead and the BLE indication handler to choose between raw and framed delivery.
     */
    boolean justReturn = false;

    /**
     * 获取连接状态 false:未连接 true:已连接
     */
    public boolean getConnectStatus() {
        if (bluetoothType == BLUETOOTH_BLE) {
            // For BLE the flag must agree with the library's own view of tempBleDevice, so a link
            // lost without a disconnect callback still reads as false.
            return isConnect && BleManager.getInstance().isConnected(tempBleDevice);
        }
        return isConnect && connection != null;
    }

    /**
     * 断开蓝牙连接
     */
    public void disConnectBluetooth() {
        LogcatUtil.d("断开蓝牙");
        // The disconnect event is sent here before the link is torn down, and the flag is cleared
        // before the library calls.
        sendMsg(new DisConnectSendMsg());
        isConnect = false;
        if (bluetoothType == BLUETOOTH_BLE) {
            // Drops every link the chosen library holds, not only the one this engine opened.
            BleManager.getInstance().disconnectAllDevice();
        } else {
            BTManager.getInstance().disconnectAllConnections();
        }
    }

    /**
     * Created anew for each BLE upgrade, and filled from indications while isUpdrade is true.
     */
    private BleInputStream myBleInputStream;

    /**
     * 升级
     *
     * @param bluePath      固件文件路径
     * @param upgradeCallBack 升级接口回调
     */
    public void updateFirmWare(String bluePath, UpgradeCallBack upgradeCallBack) {
        // When not connected the service is also told about the disconnect before the caller gets
        // onFail.
        if(!getConnectStatus()){
            sendMsg(new DisConnectSendMsg());
            upgradeCallBack.onFail("Bluetooth is not connected");
            return;
        }
        // A second call while an upgrade runs returns without calling any callback.
        if(isUpdrade){
            return;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        if (bluetoothType == BLUETOOTH_CLASSIC) {
            // The classic connection is switched into upgrade mode before its raw streams are
            // handed to YModem.
            connection.setUpdateFirmware(true);
            inputStream = connection.getBTInputStream();
            outputStream = connection.getBTOutputStream();
        } else {
            myBleInputStream = new BleInputStream();
            inputStream = myBleInputStream;
            // Each byte YModem writes goes out as its own one-byte BLE write, which skips the
            // isUpdrade check in sendBleData.
            outputStream = new BleOutputStream(new BleOutputStream.ToSendData() {
                @Override
                public void sendData(int value) {
                    byte[] data = new byte[1];
                    data[0] = (byte)value;
                    sendBleDataToUpgrade(data);
                }
            });
        }
        // Set before YModem starts so ordinary BLE writes are blocked and indications feed
        // myBleInputStream from the first reply on.
        isUpdrade = true;
        File send = new File(bluePath);
        YModem ym = new YModem(inputStream,outputStream,
                new YModemUpgradeCallBack() {
                    @Override
                    public void startConnect() {
                        upgradeCallBack.startConnect();
                    }

                    @Override
                    public void startSend() {
                        upgradeCallBack.startSend();
                    }
                    @Override
                    public void sendProgress(int value) {
                        upgradeCallBack.sendProgress(value);
                    }
                    @Override
                    public void sendFinish() {
                        // Each way the transfer can end (finish, YModem failure, IOException)
                        // switches classic upgrade mode off and clears isUpdrade before telling
                        // the caller, so a later upgrade or command can run.
                        if (bluetoothType == BLUETOOTH_CLASSIC) {
                            connection.setUpdateFirmware(false);
                        }
                        isUpdrade = false;
                        upgradeCallBack.sendFinish();
                    }
                    @Override
                    public void onFail(String msg) {
                        if (bluetoothType == BLUETOOTH_CLASSIC) {
                            connection.setUpdateFirmware(false);
                        }
                        isUpdrade = false;
                        upgradeCallBack.onFail(msg);
                    }
                });
        try {
            ym.send(send);
        } catch (IOException e) {
            e.printStackTrace();
            if (bluetoothType == BLUETOOTH_CLASSIC) {
                connection.setUpdateFirmware(false);
            }
            isUpdrade = false;
            upgradeCallBack.onFail("Bluetooth is disconnected");
        }
    }

    /**
     * Set by the sendData overloads that take a callback. Write failures and received replies from
     * both transports go to it.
     */
    private BluetoothResultCallBack bluetoothResultCallBack;

    /**
     * 蓝牙读取回调
     *
     * @param device 蓝牙
     * @param data   收到的数据
     */
    @Override
    public void onRead(@NonNull BluetoothDevice device, @NonNull byte[] data) {
        LogcatUtil.e(">>>>>>"+ new String(data));
        // In raw mode each chunk is delivered at once and the framing buffer is not touched.
        if (justReturn) {
            if (bluetoothResultCallBack != null) bluetoothResultCallBack.onResult(device, data);
            return;
        }

        // A chunk whose last byte is 10 ('\n') or 0 completes a reply. Any chunks buffered earlier
        // are put in front of it and the whole reply goes to the callback, and the buffer starts
        // empty for the next reply.
        if (data[data.length - 1] == 10 || data[data.length - 1] == 0) {
            if (bluetoothResultCallBack != null) {
                if (resultData != null) {
                    bluetoothResultCallBack.onResult(device, byteMerger(resultData, data));
                } else {
                    bluetoothResultCallBack.onResult(device, data);
                }
            }
            resultData = null;
        } else if (new String(data).contains("error")) {
            if (bluetoothResultCallBack != null) {
                if (resultData != null) {
                    bluetoothResultCallBack.onResult(device, byteMerger(resultData, data));
                } else {
                    bluetoothResultCallBack.onResult(device, data);
                }
            }
            resultData = null;
        } else {
            // Any other chunk is buffered. For example, chunks "OK,1" then "2\n" deliver "OK,12\n"
            // as one reply.
            if (resultData == null) {
                resultData = data;
            } else {
                resultData = byteMerger(resultData, data);
            }
        }

    }

    public static int ITEM_HEADER = 1;
    public static int ITEM_CONTENT = 2;

    /**
     * Subscribes to indications on characteristic fff1. Every chunk the device sends over BLE
     * comes through onCharacteristicChanged below.
     */
    private void initIndicate(BleDevice bleDevice) {
        BleManager.getInstance().indicate(
                bleDevice,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb",
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {

                    }

                    @Override
                    public void onIndicateFailure(BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        LogcatUtil.e(">>>>>>" + StringUtils.bytesToHexString(data));
                        // During an upgrade every chunk goes to the YModem input stream and none
                        // reaches the result callback.
                        if(isUpdrade){
                            myBleInputStream.readValue(data);
                            return;
                        }
                        if (justReturn) {
                            // BLE chunks reach the callback with a null device, because this path
                            // has no BluetoothDevice to pass.
                            if (bluetoothResultCallBack != null) bluetoothResultCallBack.onResult(null, data);
                            return;
                        }
                        // Same framing rules as onRead, using the same resultData buffer.
                        if (data[data.length - 1] == 10 || data[data.length - 1] == 0) {
                            if (bluetoothResultCallBack != null) {
                                if (resultData != null) {
                                    bluetoothResultCallBack.onResult(null, byteMerger(resultData, data));
                                } else {
                                    bluetoothResultCallBack.onResult(null, data);
                                }
                            }
                            resultData = null;
                        }  else if (new String(data).contains("error")) {
                            if (bluetoothResultCallBack != null) {
                                if (resultData != null) {
                                    bluetoothResultCallBack.onResult(null, byteMerger(resultData, data));
                                } else {
                                    bluetoothResultCallBack.onResult(null, data);
                                }
                            }
                            resultData = null;
                        } else {
                            if (resultData == null) {
                                resultData = data;
                            } else {
                                resultData = byteMerger(resultData, data);
                            }
                        }
                    }
                });
    }

    /**
     * Holds the first part of an unfinished framed reply, and is null when nothing is pending.
     * Both transports share it.
     */
    private byte[] resultData;

    /**
     * Returns a new array of a followed by b. For example, lengths 3 and 2 give a 5-byte array
     * with b starting at index 3.
     */
    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * 蓝牙状态改变回调
     *
     * @param device       蓝牙
     * @param connectState 状态
     */
    @Override
    public void onConnectionStateChanged(@NonNull BluetoothDevice device, int connectState) {
        LogcatUtil.e(">>>>>>蓝牙状态："+connectState);

        switch (connectState) {
            // States 0 and 5 both clear the connection flag; a drop (0) is also reported, as a
            // release (5) follows disConnectBluetooth, which reports it. Other states are only logged.
            case 0:
                isConnect = false;
                sendMsg(new DisConnectSendMsg());
                LogcatUtil.e(">>>>>>蓝牙断开");
                break;
            case 5:
                isConnect = false;
                LogcatUtil.e(">>>>>>蓝牙连接释放");
                break;
            default:
                break;
        }
    }

    public interface ConnectBluetoothListener {
        void readMsg(IReply iReply);

        void readMsg(byte[] data);

        void connectSuccess();

        void connectFail();

        void disConnect();
    }

    /**
     * onResult gets a whole framed reply or, in raw mode, a single chunk. onWriteFailed reports
     * failed writes from either transport.
     */
    public interface BluetoothResultCallBack {
        void onResult(BluetoothDevice device, byte[] data);

        void onWriteFailed();
    }

    /**
     * When given to connectBluetooth, it receives the connect outcome in place of the service
     * Handler message. Disconnects still go to the Handler.
     */
    public interface DoConnectBluetoothListener {
        void connectSuccess();

        void connectFail();
    }

    /**
     * Gets YModem's progress events, plus onFail from the engine itself when the link is down or
     * an IOException ends the transfer.
     */
    public interface UpgradeCallBack {
        void startConnect();

        void startSend();

        void sendProgress(int current);

        void sendFinish();

        void onFail(String msg);
    }

}
