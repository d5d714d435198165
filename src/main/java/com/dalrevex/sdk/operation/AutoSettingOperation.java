/*
 * Runs an automatic device setup in steps that are driven by replies. It first compares the LoID
 * with the wanted one and sets it if they differ. It then deletes every WAN configuration, adds
 * one PPPoE route WAN, and polls both registration and WAN status. The handler is registered with
 * ServiceEngine in the constructor, and each reply type it receives sends the next signal. The
 * volatile flags and the AtomicBoolean are shared between the handler and the worker threads it
 * starts. Progress goes to AutoSettingListener, and close() stops the polling and unregisters the
 * handler.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetPPPoeStatusReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanStatusReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetPPPoeStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoSettingOperation extends BaseOperation {
    /**
     * Most recent WAN status; written by the handler and read by the scanning thread.
     */
    private WanInfo wanInfo;
    /**
     * The PPPoE entry whose status was requested most recently.
     */
    private ConnectWanInfo tmpConnectWaninfo;
    private String userName;
    private String pass;
    private LoIdInfo loIdInfo;
    //表示当前是否在等待 自动注册结果
    private volatile boolean loidIsRunging;
    //表示当前是否在等待 自动拨号结果
    private volatile boolean pppoeIsRunning;

    /**
     * Starts true; a PPPoE status reply sets it false, which releases the scanning thread waiting
     * after a status request.
     */
    private AtomicBoolean isWait=new AtomicBoolean(true);

    private AutoSettingListener autoSettingListener;
    /**
     * Set from the WAN configuration reply; polling only starts once this is non-null.
     */
    private List<WanConfigInfo> wanConfigInfos;
    public AutoSettingOperation() {
        // Replies are delivered to this handler only while it is registered; close() removes it
        // again.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    /**
     * Only the LoID query is sent here; every later step runs in the handler when the matching
     * reply arrives.
     */
    public void start(String loId, String userName, String pass) {
        this.userName = userName;
        this.pass = pass;
        loIdInfo = new LoIdInfo();
        loIdInfo.setLoId(loId);
        //先获取LoID信息，判断是否一致，如果不一致，则设置
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
    }


    /**
     * The no-arg Handler constructor binds to the looper of the thread that builds this object.
     * Reply chain: GetLoIdInfoReply, then an optional SetLoIdInfoReply, then
     * NewGetWanConfigInfoReply, then AddWanConfigInfoReply, and then polling with GetXPonInfoReply
     * and NewGetWanStatusReply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof SetLoIdInfoReply) {
                RetObject ret = ((SetLoIdInfoReply) msg.obj).getRetObject();
                // Only a LoID that the device took is reported as written.
                if(autoSettingListener!=null && ret.isSuccess()){
                    autoSettingListener.writeSuccess();
                }
                if (ret.isSuccess()) {
                    ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
                } else {
                    ToastUtil.getInstance().toastShowS("设置LoId失败！");
                }
            } else if (msg.obj instanceof NewGetWanConfigInfoReply) {
                NewGetWanConfigInfoReply infoReply = (NewGetWanConfigInfoReply) msg.obj;
                wanConfigInfos = infoReply.getWanConfigInfos();
                // An empty list sends no deletes, but the new WAN is still added.
                for (WanConfigInfo wanConfigInfo : wanConfigInfos) {
                    ServiceEngine.getServiceEngine().newSendDataToService(new DeleteWanConfigInfoSignal(wanConfigInfo));
                }
                //增加WAN链路
                WanConfigInfo wanConfigInfo = getWanConfigInfo(userName, pass, "0", false);
                // The new WAN uses the credentials from start(): PPPoE, Route, NAT on, VLAN off,
                // port 1 bound.
                ServiceEngine.getServiceEngine().newSendDataToService(new AddWanConfigInfoSignal(wanConfigInfo));
            } else if (msg.obj instanceof AddWanConfigInfoReply) {
                // Both flags are set before the thread starts, so the loop runs at least once.
                loidIsRunging = true;
                pppoeIsRunning = true;
                //轮询注册状态和WAN链路状态
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (wanConfigInfos != null) {
                            // Each pending query is preceded by 2 s of sleep, so a round with both
                            // pending takes about 4 s. A registered status clears loidIsRunging;
                            // close() clears both.
                            while (loidIsRunging || pppoeIsRunning) {
                                if (loidIsRunging) {
                                    SystemClock.sleep(2000);
                                    ServiceEngine.getServiceEngine().sendDataToService(new GetXPonInfoSignal());
                                }
                                if (pppoeIsRunning) {
                                    SystemClock.sleep(2000);
                                    ServiceEngine.getServiceEngine().newSendDataToService(new GetWanStatusSignal());
                                }
                            }

                        }
                    }
                }).start();
            } else if (msg.obj instanceof GetLoIdInfoReply) {
                GetLoIdInfoReply reply = (GetLoIdInfoReply) msg.obj;
                // If the device already has the wanted LoID, setting it is skipped and the WAN
                // configuration is fetched directly.
                if (reply.getLoIdInfo().getLoId().equals(loIdInfo.getLoId())) {
                    ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
                } else {
                    ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loIdInfo));
                }
            } else if (msg.obj instanceof NewGetWanStatusReply) {//WAN链路查询
                NewGetWanStatusReply replyBase = (NewGetWanStatusReply) msg.obj;
                // A non-empty info field means there is no WAN link, and nothing more is done for
                // this reply.
                if (!TextUtils.isEmpty(replyBase.info)) {
                    LogcatUtil.d("没有链路");
                } else {
                    wanInfo = replyBase.wanInfo;
                    LogcatUtil.d(replyBase.data);
                    // The scan runs off the handler thread because it waits for isWait, which only
                    // the handler can clear when the PPPoE status reply arrives.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (ConnectWanInfo connectWanInfo : wanInfo.getConnectWanInfos()) {
                                if(TextUtils.isEmpty(connectWanInfo.getIpModel())){
                                    // An entry with an empty IP mode ends the whole scan, not just
                                    // that entry.
                                    return;
                                }
                                // Only PPPoE entries not in Bridge mode are queried, one at a
                                // time, each followed by a wait for its reply.
                                if (connectWanInfo.getIpModel().equals("PPPoE") && !connectWanInfo.getRealRouteModel().equals("Bridge")) {
                                    tmpConnectWaninfo=connectWanInfo;
                                    ServiceEngine.getServiceEngine().newSendDataToService(
                                            new GetPPPoeStatusSignal(connectWanInfo.getDesc()));
                                    // 等待PPPoE状态回复
                                    while (isWait.get()){

                                    }
                                }
                            }
                        }
                    }).start();

                }
            }else if (msg.obj instanceof NewGetPPPoeStatusReply) {
                isWait.set(false);
            }  else if (msg.obj instanceof GetXPonInfoReply) {
                GetXPonInfoReply infoReply = (GetXPonInfoReply) msg.obj;
                // Only the exact registered status text stops LoID polling; any other status is
                // passed to loidFail and polling goes on.
                if (infoReply.getxPonInfo().getLoidStatus().equals("已注册")) {
                    loidIsRunging = false;
                    if (autoSettingListener != null) {
                        autoSettingListener.loidSuccess();
                    }
                } else {
                    if (autoSettingListener != null) {
                        autoSettingListener.loidFail(infoReply.getxPonInfo().getLoidStatus());
                    }
                }
            }
        }
    };


    /**
     * @param userName     PPPoE用户名
     * @param pass         PPPoE密码
     * @param vlanId        vlanId
     * @param vlanVisiable 是否开启vlanId
     * @return 获取链路信息
     */
    public WanConfigInfo getWanConfigInfo(String userName, String pass, String vlanId, boolean vlanVisiable) {
        // A fixed template; with vlanVisiable false the vlanId argument is overridden, so
        // ("u","p","100",false) ends with VLAN "0", disabled, 802.1p "0", while
        // ("u","p","100",true) keeps VLAN "100", enabled, 802.1p "1".
        WanConfigInfo wanConfigInfo = new WanConfigInfo();
        wanConfigInfo.setRouteModel("Route");
        wanConfigInfo.setIpMode("PPPoE");
        wanConfigInfo.setNat(true);
        wanConfigInfo.setVlanId(vlanId);
        if (!vlanVisiable) {
            wanConfigInfo.setVlanId("0");
            wanConfigInfo.setVlanEnable(false);
            wanConfigInfo.setVlan8021p("0");
        } else {
            wanConfigInfo.setVlanEnable(true);
            wanConfigInfo.setVlan8021p("1");
        }
        wanConfigInfo.setServiceType("INTERNET");
        wanConfigInfo.setBindPort1(true);
        wanConfigInfo.setBindPort2(false);
        wanConfigInfo.setBindPort3(false);
        wanConfigInfo.setBindPort4(false);
        wanConfigInfo.setUserName(userName);
        wanConfigInfo.setPassword(pass);

        return wanConfigInfo;
    }



    @Override
    public void close() {
        super.close();
        // Clearing the flags ends the polling loop at its next check.
        loidIsRunging = false;
        pppoeIsRunning = false;
        // Pending messages are dropped before unregistering, so no queued reply starts another
        // step.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public void setAutoSettingListener(AutoSettingListener autoSettingListener) {
        this.autoSettingListener = autoSettingListener;
    }

    /**
     * writeSuccess follows a successful LoID write; loidSuccess and loidFail come from
     * registration polling.
     */
    public interface AutoSettingListener {
        public void writeSuccess();
        public void loidFail(String msg);

        public void loidSuccess();

        public void getState(String msg);
    }
}
