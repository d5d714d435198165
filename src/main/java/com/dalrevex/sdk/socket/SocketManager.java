/*
 * Runs one socket client and links it to the signal queue and the service Handler. init() must
 * come before start(), which uses the stored host, port and handler. start() launches the client,
 * posts a what-0 message carrying a ConnectSuccessSendMsg as soon as the client is started, and
 * starts CommandManager's send thread with a listener that writes each queued signal to the
 * client. Replies from the client pass through ResponseManager.putData and reach the handler as
 * what-1100 messages; cancel() stops both the client and the send thread.
 */
package com.dalrevex.sdk.socket;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.netty.ResponseManager;
import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.service.servicesend.ConnectSuccessSendMsg;
import com.dalrevex.sdk.util.LogcatUtil;

public class SocketManager {

    private static SocketManager socketManager = new SocketManager();
    private Handler mServiceHandler;
    private SocketClient socketClient;
    private String host;
    private int port;
    private ResponseManager responseManager = new ResponseManager();

    public static SocketManager getInstance() {
        if (socketManager == null) {
            synchronized (SocketManager.class) {
                if (socketManager == null) {
                    socketManager = new SocketManager();
                }
            }
        }
        return socketManager;
    }

    private SocketManager() {
    }

    public SocketManager init(String host, int port, Handler mServiceHandler) {
        this.host = host;
        this.port = port;
        this.mServiceHandler = mServiceHandler;
        return this;
    }

    public void start() {
        if (socketClient != null && socketClient.isAlive()) {
            LogcatUtil.d("客户端已存在");
            return;
        }

        socketClient = new SocketClient(host, port);
        socketClient.setSocketClientListener(socketClientListener);
        socketClient.start();

        ConnectSuccessSendMsg connectSuccessSendMsg = new ConnectSuccessSendMsg();
        mServiceHandler.sendMessage(Message.obtain(null, 0, connectSuccessSendMsg));

        //开启指令发送线程
        CommandManager.getInstance().setCommandListener(commandListener).start();
    }

    public boolean isAlive() {
        return socketClient != null && socketClient.isAlive();
    }

    /**
     * Signals are queued only while the client is alive; otherwise they are dropped with a log
     * line.
     */
    public void sendData(ISignal iSignal) {
        if (socketClient != null && socketClient.isAlive()) {
            CommandManager.getInstance().addSignal(iSignal);
            return;
        }
        LogcatUtil.d("客户端不存在");
    }

    /**
     * 客户端返回回来的数据监听
     */
    public SocketClientListener socketClientListener = new SocketClientListener() {
        @Override
        public void sendMsg(String msg) {
            Object readMsg = responseManager.putData(msg);
            Message msgBody = Message.obtain(null, 1100, readMsg);
            mServiceHandler.sendMessage(msgBody);
        }
    };


    public interface SocketClientListener {
        void sendMsg(String msg);
    }


    private CommandManager.CommandListener commandListener = new CommandManager.CommandListener() {
        @Override
        public void sendData(ISignal iSignal) {
            // Checked again at send time because the client may have stopped while the signal
            // waited in the queue; such a signal is dropped.
            if (socketClient != null && socketClient.isAlive()) {
                socketClient.sendData(iSignal);
            }
        }
    };

    public void cancel() {
        if (socketClient != null && socketClient.isAlive()) {
            socketClient.cancel();
        }
        // The send thread is stopped even when the client is already dead.
        CommandManager.getInstance().cancel();
    }
}
