/*
 * Configures and queries the ONU over the service link. It sends LoID and SN settings and LoID
 * queries as ServiceEngine signals, and polls PON status through a GetXPonInfoOperation. The
 * asynchronous replies go to the listener of each request type. A Handler registered in the
 * constructor receives every reply: set replies go to the LoID and SN listeners, LoID info replies
 * stop a retry timer, and link loss notifies one listener and unregisters the handler. getLoidInfo
 * retries through failRunnable and count. After close or normalClose no reply reaches this
 * instance again.
 */
package com.dalrevex.sdk;

import android.os.Handler;
import android.os.Message;

import com.dalrevex.sdk.operation.GetXPonInfoOperation;
import com.dalrevex.sdk.operation.blue.SwitchModeOperation;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;

/**
 * 功能：Cat的操作类,所有操作都在这个类中
 * 1、获取统计信息和光功率
 * 2、设置Loid,SN码
 * 3、获取Loid信息
 */
public class CatOperation {
    /**
     * Number of resends already made for the current getLoidInfo request; getLoidInfo resets it to
     * 0.
     */
    private int count = 0;
    private SetLoidListener setLoidListener;
    private SetSNListener setSNListener;
    private GetStatusListener getStatusListener;
    private GetLoidInfoListener getLoidInfoListener;
    private GetXPonInfoOperation getXPonInfoOperation;
    /**
     * The no-argument constructor binds to the Looper of the thread that builds CatOperation, so
     * that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One set reply answers both pending set requests with the same success flag. Both
            // listeners are then cleared, so each hears a single result.
            if (msg.obj instanceof SetLoIdInfoReply) {
                RetObject retObject = ((SetLoIdInfoReply) msg.obj).getRetObject();
                if (setLoidListener != null) setLoidListener.setLoidResult(retObject.isSuccess());
                if (setSNListener != null) setSNListener.setSNListener(retObject.isSuccess());
                setLoidListener = null;
                setSNListener = null;
            } else if (msg.obj instanceof GetLoIdInfoReply) {
                LoIdInfo loIdInfo = ((GetLoIdInfoReply) msg.obj).getLoIdInfo();
                // Only a waiting listener stops the retry timer. The listener is kept, so later
                // LoID info replies are delivered too.
                if (getLoidInfoListener != null) {
                    handler.removeCallbacks(failRunnable);
                    getLoidInfoListener.getResult(loIdInfo);
                }
            } else if (msg.obj instanceof UnConnectSendMsg) {
                // Only the first non-null listener, in this order, is told of the lost link. Set
                // listeners are cleared after their reply, so a later loss reaches the status or
                // info listener instead.
                if (setLoidListener != null) {
                    setLoidListener.bluetoothDisconnect();
                } else if (setSNListener != null) {
                    setSNListener.bluetoothDisconnect();
                } else if (getStatusListener != null) {
                    getStatusListener.bluetoothDisconnect();
                } else if (getLoidInfoListener != null) {
                    getLoidInfoListener.bluetoothDisconnect();
                }
                close();
            }
        }
    };
    /**
     * Example: getLoidInfo sends at 0 s and schedules this for 2 s. With no reply, it resends at
     * 2, 4 and 6 s as count becomes 1, 2 and 3. The run at 8 s finds count at 3 and reports null.
     */
    private Runnable failRunnable = new Runnable() {
        @Override
        public void run() {
            if (count < 3) {
                count++;
                handler.postDelayed(failRunnable, 2000);
                ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
            } else {
                if (getLoidInfoListener != null) getLoidInfoListener.getResult(null);
            }
        }
    };

    public CatOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * 过程：
     * 1、发送退出网管Cat配置模式的指令
     */
    public void closeCat() {
        // Uses its own SwitchModeOperation and closes it from its callback on either outcome;
        // exceptions while setting up or sending are only logged.
        try {
            SwitchModeOperation switchModeOperation = new SwitchModeOperation();
            switchModeOperation.setSwitchModeCallback(new SwitchModeOperation.SwitchModeCallback() {
                @Override
                public void switchResult(boolean success) {
                    if (switchModeOperation != null) switchModeOperation.close();
                }

                @Override
                public void unConnect() {
                    if (switchModeOperation != null) switchModeOperation.close();
                }
            });
            switchModeOperation.switchMode(SwitchModeOperation.Mode.cat9607, SwitchModeOperation.State.off);
        } catch (Exception e) {
            LogcatUtil.e(e.getMessage());
        }
    }

    /**
     * 设置Loid的方法
     *
     * @param loid            传入网管的Loid
     * @param setLoidListener 回调接口
     */
    public void setLoid(String loid, SetLoidListener setLoidListener) {
        // Only one LoID request is tracked: a new call replaces the listener, and the next
        // SetLoIdInfoReply answers it.
        this.setLoidListener = setLoidListener;
        LoIdInfo loIdInfo = new LoIdInfo();
        loIdInfo.setLoId(loid);
        doSet(loIdInfo);
    }

    /**
     * 修改Loid密码的方法
     *
     * @param loid            loid
     * @param pwd             loid密码
     * @param setLoidListener 回调接口
     */
    public void setLoid(String loid, String pwd, SetLoidListener setLoidListener) {
        this.setLoidListener = setLoidListener;
        LoIdInfo loIdInfo = new LoIdInfo();
        loIdInfo.setLoId(loid);
        loIdInfo.setPassword(pwd);
        doSet(loIdInfo);
    }

    /**
     * 设置SN码以及SN码密码的方法
     *
     * @param sn            SN码
     * @param pwd           SN码密码
     * @param setSNListener 回调接口
     */
    public void setSN(String sn, String pwd, SetSNListener setSNListener) {
        this.setSNListener = setSNListener;
        LoIdInfo loIdInfo = new LoIdInfo();
        // Only the SN fields are filled; the reply also reaches any pending SetLoidListener.
        loIdInfo.setSnPwd(pwd);
        loIdInfo.setOnuSn(sn);
        doSet(loIdInfo);
    }

    /**
     * 获取状态和光功率的方法
     *
     * @param getStatusListener 返回接口
     */
    public void getPONStatus(GetStatusListener getStatusListener) {
        this.getStatusListener = getStatusListener;
        // The operation is created once and reused until close; results go to whichever
        // getStatusListener was set last.
        if (getXPonInfoOperation == null) getXPonInfoOperation = new GetXPonInfoOperation();
        getXPonInfoOperation.setGetXPonInfoListener(getXPonInfoListener);
        getXPonInfoOperation.start();
    }

    private GetXPonInfoOperation.GetXPonInfoListener getXPonInfoListener =
            new GetXPonInfoOperation.GetXPonInfoListener() {
                @Override
                public void onSuccess(XPonInfo xPonInfo) {
                    // The full XPonInfo is reported first, then the connect type and received dBm
                    // taken from it.
                    getStatusListener.getData(xPonInfo);
                    getStatusListener.getStatus(xPonInfo.getConnectType(), xPonInfo.getReceiveDbm());
                }

                @Override
                public void onFaile() {
                    getStatusListener.onFaile();
                }
            };

    /**
     * 获取Loid的信息
     *
     * @param getLoidInfoListener 返回接口
     */
    public void getLoidInfo(GetLoidInfoListener getLoidInfoListener) {
        this.getLoidInfoListener = getLoidInfoListener;
        this.count = 0;
        // The two-second timer is armed before sending, so a lost reply leads to a resend.
        handler.postDelayed(failRunnable, 2000);
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
    }

    private void doSet(LoIdInfo loIdInfo) {
        ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loIdInfo));
    }

    /**
     * 关闭函数
     */
    public void normalClose() {
        // Stops LoID retries, closes the status poller and unregisters the handler; listeners stay
        // set, but no reply can reach them.
        handler.removeCallbacks(failRunnable);
        if (getXPonInfoOperation != null) {
            getXPonInfoOperation.close();
            getXPonInfoOperation = null;
        }
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /**
     * 关闭函数
     * 此时回调接口不在接收数据
     */
    public void close() {
        // Runs the same steps as normalClose; the handler also calls it after a link loss.
        handler.removeCallbacks(failRunnable);
        if (getXPonInfoOperation != null) {
            getXPonInfoOperation.close();
            getXPonInfoOperation = null;
        }
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface SetLoidListener {
        void bluetoothDisconnect();

        void setLoidResult(boolean success);
    }

    public interface SetSNListener {
        void bluetoothDisconnect();

        void setSNListener(boolean success);
    }

    public interface GetStatusListener {
        void bluetoothDisconnect();

        void getStatus(String connectType, String receiveDbm);

        void getData(XPonInfo xPonInfo);

        void onFaile();
    }

    public interface GetLoidInfoListener {
        void bluetoothDisconnect();

        void getResult(LoIdInfo loIdInfo);
    }
}
