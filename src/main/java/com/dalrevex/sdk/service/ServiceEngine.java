/*
 * Routes outgoing signals to whichever link is up and fans incoming replies out to every
 * operation's handler. The singleton's constructor hands serviceHandler to BluetoothEngine, and a
 * ConnectSocketReadMsg hands it to SocketManager, so both links post into it. Bluetooth data
 * coming back through replyCallBack is split by readData into text or binary replies. send prefers
 * Bluetooth, then the socket, and otherwise posts an UnConnectSendMsg so that waiting operations
 * learn there is no link. All delivery runs on the main looper.
 */
package com.dalrevex.sdk.service;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.bluetooth.ByteManager;
import com.dalrevex.sdk.bluetooth.ByteManager2;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.service.serviceread.ConnectBluetoothReadMsg;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.serviceread.DisConnectBluetoothReadMsg;
import com.dalrevex.sdk.service.serviceread.IServiceReadMsg;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.blue.otdr.OTDRBaseSignal;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.socket.SocketManager;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hub between the operations and the links. Link events and replies posted to its service
 * handler are posted again, with the same obj, to every registered handler.
 */
public class ServiceEngine {
    private static final ServiceEngine serviceEngine = new ServiceEngine();
    /**
     * Copy-on-write, so serviceHandler can iterate while an operation's handler adds or removes
     * itself during delivery.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private final Handler serviceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (Handler handler : handlers) {
                // A new Message is needed for each handler because one Message can be queued on
                // only one target; what and obj are copied, so every handler gets the same reply
                // object.
                Message.obtain(handler, msg.what, msg.obj).sendToTarget();
            }
        }
    };

    /**
     * Bluetooth replies arrive here chunk by chunk and are parsed as ConnectedThread does.
     */
    private final BluetoothEngine.BluetoothResultCallBack replyCallBack =
            new BluetoothEngine.BluetoothResultCallBack() {
                @Override
                public void onResult(BluetoothDevice device, byte[] data) {
                    readData(data);
                }

                @Override
                public void onWriteFailed() {
                    LogcatUtil.e("发送失败");
                }
            };

    public static ServiceEngine getServiceEngine() {
        return serviceEngine;
    }

    private ServiceEngine() {
        // Runs once, when the static singleton field is initialized, so BluetoothEngine is set up
        // on the first call to getServiceEngine.
        BluetoothEngine.getBluetoothEngine().init(serviceHandler);
    }

    public void addHandler(Handler handler) {
        // The contains check keeps a handler from being registered twice and so from receiving
        // every message twice.
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void sendDataToService(IServiceReadMsg msg) {
        BluetoothEngine bluetoothEngine = BluetoothEngine.getBluetoothEngine();
        if (msg instanceof ConnectBluetoothReadMsg) {
            ConnectBluetoothReadMsg connectMsg = (ConnectBluetoothReadMsg) msg;
            // With no device given, the Bluetooth engine picks one itself through
            // autoConnectBluetooth.
            if (connectMsg.bluetoothDeviceDTO == null) bluetoothEngine.autoConnectBluetooth();
            else bluetoothEngine.connectBluetooth(connectMsg.bluetoothDeviceDTO);
        } else if (msg instanceof DisConnectBluetoothReadMsg) {
            bluetoothEngine.disConnectBluetooth();
        } else if (msg instanceof ConnectSocketReadMsg) {
            // Host and port come from stored settings and fall back to the Const values when a key
            // is empty; a stored port that is not a number makes Integer.parseInt throw.
            SocketManager.getInstance().init(getSetting("socket_host", Const.SOCKET_HOST),
                    Integer.parseInt(getSetting("socket_port", String.valueOf(Const.SOCKET_PORT))),
                    serviceHandler).start();
        } else if (msg instanceof OTDRBaseSignal) {
            OTDRBaseSignal signal = (OTDRBaseSignal) msg;
            // Head is written first and body second into one buffer, then ISO-8859-1 turns each
            // byte into one char for the text send path.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(signal.getHead(), 0, signal.getHead().length);
            out.write(signal.getSignal(), 0, signal.getSignal().length);
            // The request bytes are all below 0x80, so they pass the text path unchanged.
            send(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        } else if (msg instanceof BaseSignal) {
            // Reached only for messages that match none of the types above; any other
            // IServiceReadMsg is ignored without notice.
            send(((BaseSignal) msg).getSignalValue());
        }
    }

    /**
     * Sends the signal under the EXT tag; the tester answers under EXT.
     */
    public void newSendDataToService(BaseSignal signal) {
        // Replaces the first three characters of the signal value with EXT, so "CMD:4,..." becomes
        // "EXT:4,..."; a value shorter than three characters makes substring throw.
        send("EXT" + signal.getSignalValue().substring(3));
    }

    private void send(String value) {
        // Bluetooth wins when both links are up; the socket sender gets the value through a
        // lambda.
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().sendData(value, replyCallBack);
        } else if (SocketManager.getInstance().isAlive()) {
            SocketManager.getInstance().sendData(() -> value);
        } else {
            // The UnConnectSendMsg goes through serviceHandler, so every registered handler
            // receives it, not only the operation that sent.
            serviceHandler.obtainMessage(0, new UnConnectSendMsg()).sendToTarget();
        }
    }

    private void readData(byte[] readBuf) {
        String text = StringUtils.bytesToString(readBuf);
        // A chunk goes to the text parser only when no binary frame is half-read, and then only
        // when a text line is half-read, the text holds CMD, EXT or MCU, or the chunk is over six
        // bytes and not hex data. For example, a 4-byte chunk with no tag and no open line goes to
        // ByteManager2.
        boolean isString = !ByteManager2.getByteManager().hasPartialFrame()
                && (ByteManager.getByteManager().hasPartialLine() || text.contains("CMD")
                || text.contains("EXT") || text.contains("MCU") || (!StringUtils.isHexData(readBuf) && readBuf.length > 6));
        if (isString) {
            ByteManager.getByteManager().putData(readBuf);
            IReply reply;
            // One chunk may hold several complete replies, so each one is posted in order until
            // paseData returns null.
            while ((reply = ByteManager.getByteManager().paseData()) != null) {
                serviceHandler.obtainMessage(0, reply).sendToTarget();
            }
        } else {
            ByteManager2.getByteManager().putData(readBuf);
            BlueReplyBase reply;
            while ((reply = ByteManager2.getByteManager().paseData()) != null) {
                serviceHandler.obtainMessage(0, reply).sendToTarget();
            }
        }
    }

    private String getSetting(String key, String defaultValue) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        // getInstance may return null here; the default is then used, just as it is for an empty
        // stored value.
        String value = preferenceManager == null ? null : preferenceManager.getValue(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
