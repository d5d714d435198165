/*
 * Switches the device to another mode through a chain of service requests, where each step is
 * started by the reply to the one before. doSwitchModeType asks for the current WAN list. The
 * reply is saved to a file named after the current mode, and every entry is deleted; each
 * successful delete reply counts wanConfigInfoNum down. At zero the mode switch is sent, and on
 * success WAN entries for the new mode are added. They are built in place for modes 2 and 3, or
 * read back from the file saved for that mode, and addWanNum counts down to listener.end(). Every
 * reply comes to the one handler registered with ServiceEngine, and the modes and counters are
 * fields shared by all the steps of a switch.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetSwitchModeReply;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.ClearSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetSwitchModeSignal;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.FileUtil;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换模式
 * 1.获取当前路由配置信息
 * 2.调用setSwitchModeSignal
 * 3.调用addWanConfigInfo
 */

public class DoSwitchModeOperation extends BaseOperation {


    /**
     * 切换模式接口
     */
    public interface OnDoSwitchModeListener {
        /**
         * Called once for each add reply whose addSuccess flag is false; the remaining adds go on,
         * and listener.end() still follows when the pending-add count reaches zero.
         */
        void fail();
    }


    private OnDoSwitchModeListener onDoSwitchModeListener;

    /**
     * May stay unset, as every use checks it for null first.
     */
    public void setListener(OnDoSwitchModeListener onDoSwitchModeListener) {
        this.onDoSwitchModeListener = onDoSwitchModeListener;
    }


    /**
     * Given only by the second constructor and may be null; its end() marks the finish of a
     * switch, whether or not the adds succeeded.
     */
    private OnResultListener listener;

    public DoSwitchModeOperation() {
        // Registers the reply handler so ServiceEngine replies reach it, and close() undoes this.
        // Field initializers run before any constructor body, so handler is already set here.
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public DoSwitchModeOperation(OnResultListener lis) {
        ServiceEngine.getServiceEngine().addHandler(handler);
        this.listener = lis;
    }

    /**
     * Holds the entries parsed from the last reply or restore file; the delete thread iterates
     * over it, and addWanConfig reassigns it when it restores a saved mode.
     */
    private List<WanConfigInfo> oldWanConfigInfos;//原有的链路配置信息

    /**
     * Built during construction, so it runs on the looper of the thread that creates the
     * operation; every step after the first request is driven from here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof GetWanConfigInfoReply) {
                GetWanConfigInfoReply getWanConfigInfoReply = (GetWanConfigInfoReply) msg.obj;
                String content = getWanConfigInfoReply.getData();
                // With no reply text the chain stops here: nothing is saved or deleted, the mode
                // is not switched and no listener is told.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                saveAndClearWanInfo(content);
            } else if (msg.obj instanceof DeleteWanConfigInfoReply) {
                // Removes all pending delete-timeout messages, not only the one queued for this
                // delete.
                handler.removeMessages(TIMT_OUT_DELETE);
                RetObject retO = ((DeleteWanConfigInfoReply) msg.obj).getRetObject();
                // A failed delete returns before the count is lowered, so the count never reaches
                // zero and the switch is not sent; a reply with no RetObject counts as success.
                if (retO != null && !retO.isSuccess()) {
                    ToastUtil.getInstance().toastShowS("刪除當前WAN配置失败！");
                    return;
                }
                // Example: three saved entries set the count to 3, and the third successful reply
                // brings it to 0 and sends the switch.
                wanConfigInfoNum--;
                if (wanConfigInfoNum == 0) {
                    switchModeType();
                }
            } else if (msg.obj instanceof SetSwitchModeReply) {//切换模式回调信息
                SetSwitchModeReply setSwitchModeReply = (SetSwitchModeReply) msg.obj;
                if (!setSwitchModeReply.isSuccess()) {
                    ToastUtil.getInstance().toastShowL("切换模式失败，请退出重试！");
                    // Message 10000 carries display text naming the target mode.
                    if (uiHandler != null) {
                        uiHandler.obtainMessage(10000, "切换模式" + destMode + "失败！").sendToTarget();
                    }
                } else {//切换成功则创建路由
                    // Mode 4 gets no WAN entries: the switch finishes here without any add.
                    if (destMode == 4) {
                        if (listener != null) {
                            listener.end();
                        }
                    } else {
                        addWanConfig();
                    }
                }
            } else if (msg.obj instanceof NewAddWanConfigInfoReply) {
                NewAddWanConfigInfoReply reply = (NewAddWanConfigInfoReply) msg.obj;
                RetObject retObject = reply.getRetObject();
                // Lowered on every add reply, success or not, so end() fires once all adds have
                // answered, not once all have succeeded.
                addWanNum--;
                if (!reply.addSuccess && onDoSwitchModeListener != null) {
                    onDoSwitchModeListener.fail();
                }
                if (uiHandler != null) {
                    // Message 3973 goes out once per add reply, whatever its result.
                    uiHandler.sendEmptyMessage(3973);
                }
                if (addWanNum == 0 && listener != null) {
                    listener.end();
                }
                // Here a null RetObject counts as failure, unlike in the delete branch.
                if (destMode == 2) {
                    if (retObject == null || !retObject.isSuccess()) {
                        //失败
                        ToastUtil.getInstance().toastShowS("创建wan模式dhcp失败！");
                    }
                } else if (destMode == 3) {
                    if (retObject == null || !retObject.isSuccess()) {
                        //失败
                        ToastUtil.getInstance().toastShowS("创建ADSL模式 静态路由失败！");
                    }
                } else {
                    if (retObject == null || !retObject.isSuccess()) {
                        ToastUtil.getInstance().toastShowS("重新创建路由失败！");
                    }
                }
            }
            if (msg.what == TIMT_OUT_DELETE) {
            }

        }
    };


    /**
     * 重新创建路由
     */
    private void addWanConfig() {
        // A ClearSignal goes out first in every branch, before any add.
        ServiceEngine.getServiceEngine().newSendDataToService(new ClearSignal());
        if (destMode == 2) {
            // Only one add is sent, so its single reply brings the count to zero and ends the
            // switch.
            addWanNum = 1;
            //重新添加路由链路 route 模式下 dhcp（需先删除后添加）
            WanConfigInfo mWanConfigInfo = new WanConfigInfo();
            mWanConfigInfo.setRouteModel("Route");
            mWanConfigInfo.setIpMode("DHCP");
            mWanConfigInfo.setVlanEnable(false);
            mWanConfigInfo.setNat(true);
            mWanConfigInfo.setVlanId("0");
            mWanConfigInfo.setVlan8021p("-1");
            mWanConfigInfo.setServiceType("INTERNET");
            mWanConfigInfo.setBindPort1(false);
            mWanConfigInfo.setBindPort2(false);
            mWanConfigInfo.setBindPort3(false);
            mWanConfigInfo.setBindPort4(false);
            LogcatUtil.d("Wan模式增加的");
            addWanConfigInfo(mWanConfigInfo);
        } else if (destMode == 3) {
            addWanNum = 1;
            WanConfigInfo mWanConfigInfo = new WanConfigInfo();
            mWanConfigInfo.setRouteModel("Route");
            mWanConfigInfo.setIpMode("Static");
            mWanConfigInfo.setVlanEnable(false);
            mWanConfigInfo.setNat(true);
            mWanConfigInfo.setVlanId("0");
            mWanConfigInfo.setVlan8021p("-1");
            mWanConfigInfo.setServiceType("INTERNET");
            mWanConfigInfo.setBindPort1(false);
            mWanConfigInfo.setBindPort2(false);
            mWanConfigInfo.setBindPort3(false);
            mWanConfigInfo.setBindPort4(false);
            mWanConfigInfo.setIpaddress("192.168.1.21");
            mWanConfigInfo.setGate("192.168.1.1");
            mWanConfigInfo.setMask("255.255.255.0");
            mWanConfigInfo.setDns("192.168.1.1");
            LogcatUtil.d("Adsl模式增加的");
            addWanConfigInfo(mWanConfigInfo);
        } else {
            //根据模式值读取保存的链路配置
            String filePath = FileUtil.getPrivatePath("zznew/config/devicemode/" + destMode + ".txt");
            // Reads the file saveAndClearWanInfo wrote when this mode was last left; only its
            // first line is parsed.
            List<String> ls = FileUtil.readFileByLines(filePath);
            if (ls != null && ls.size() > 0) {
                String str = ls.get(0);
                LogcatUtil.d("设置读取的链路" + str);
                oldWanConfigInfos = parseToWanConfigInfo(str);
                //增加链路文件
                if (oldWanConfigInfos != null && oldWanConfigInfos.size() > 0) {
                    // Set before any add is sent, so every reply counts against the full number.
                    addWanNum = oldWanConfigInfos.size();
                    LogcatUtil.d("addWanNum：" + addWanNum);
                    for (WanConfigInfo wanConfigInfo : oldWanConfigInfos) {
                        addWanConfigInfo(wanConfigInfo);
                    }
                } else {//否则表示发生错误 不进行后面的操作
                    // The file held no WAN entries, so end() is called at once and the device
                    // stays in the new mode with none added.
                    if (listener != null) {
                        listener.end();
                    }
                }
            } else {//否则表示发生错误 不进行后面的操作
                if (listener != null) {
                    // Same outcome when the file is missing or empty, seen as a null or empty line
                    // list.
                    listener.end();
                }
            }
        }
    }

    /**
     * 设置切换的模式
     */
    private void switchModeType() {
        // Reached only after every old entry is deleted, or at once when none were found.
        SetSwitchModeSignal setSwitchModeSignal = new SetSwitchModeSignal(destMode);
        //切换模式
        ServiceEngine.getServiceEngine().sendDataToService(setSwitchModeSignal);
    }


    /**
     * 保存并删除原有的Wan配置信息
     */
    private void saveAndClearWanInfo(String c) {
        // Backs up the current mode's WAN list under its mode number, so that switching back later
        // can restore it. It holds PPPoE user names and passwords, so it stays in the app's own
        // folder.
        String filePath = FileUtil.getPrivatePath("zznew/config/devicemode/" + currentMode + ".txt");
        FileUtil.writeFile(filePath, c != null ? c : "");
        oldWanConfigInfos = parseToWanConfigInfo(c);
        // Set before the delete thread starts, so the count is in place before any delete reply
        // arrives; c is never null here, since the handler returns on empty text first.
        wanConfigInfoNum = oldWanConfigInfos.size();
        if (oldWanConfigInfos != null && oldWanConfigInfos.size() > 0) {
            // Deletes run on a worker thread that sleeps 500 ms after each one, so the handler
            // thread is not blocked and the device gets them one at a time; four entries take
            // about 2 s to send.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (WanConfigInfo mWanConfigInfo : oldWanConfigInfos) {
                        // Queues a timeout message 500 ms ahead for this delete; the delete reply
                        // removes it.
                        handler.sendEmptyMessageDelayed(TIMT_OUT_DELETE, 500);
                        DeleteWanConfigInfoSignal deleteWanConfigInfoSignal = new DeleteWanConfigInfoSignal(mWanConfigInfo);
                        ServiceEngine.getServiceEngine().sendDataToService(deleteWanConfigInfoSignal);
                        SystemClock.sleep(500);
                    }
                }
            }).start();
        } else {
            // Nothing to delete, so the switch is sent right away.
            switchModeType();
        }
    }

    /**
     * 创建winConfigInfo
     */
    public void addWanConfigInfo(WanConfigInfo w) {
        AddWanConfigInfoSignal addWanConfigInfoSignal = new AddWanConfigInfoSignal(w);
        // addWanConfig sets addWanNum before calling this, so each NewAddWanConfigInfoReply is
        // counted against it.
        ServiceEngine.getServiceEngine().newSendDataToService(addWanConfigInfoSignal);
    }

    /**
     * 解析指令
     */
    public static RetObject parseLine(String ret) {
        // An INFO of "0" gives success; a missing INFO fails with a no-content message; any other
        // INFO fails with the MESSAGE value; an exception during the lookup fails with the
        // exception's message.
        RetObject retO = new RetObject();
        try {
            String info = CommonUtil.getValue("INFO", ret);
            if (info == null) {
                retO.setSuccess(false);
                retO.setMessage("无返回内容!");
                return retO;
            }
            if ("0".equals(info)) {
                retO.setSuccess(true);
                return retO;
            }
            retO.setSuccess(false);
            info = CommonUtil.getValue("MESSAGE", ret);
            retO.setMessage(info);
        } catch (Exception e) {
            retO.setMessage(e.getMessage());
            retO.setSuccess(false);
        }
        return retO;
    }


    /**
     * 获取wanConfig信息
     * WANNAME:wan1|ROUTEMODE:Route|IPMODE:Static|ENABLEVLAN:0|VLANID:0|8021P:-1|ROUTESERVICETYPE:INTERNET|IPVER:IPv4|
     * IPADDRESS:192.168.2.21|MASK:255.255.255.0|DNS:192.168.2.1|PORTMAP:0|NETGATE:192.168.2.1
     * (the keys of one WAN may also be ','-separated, as in "WANNAME:wan1,ROUTEMODE:Route|WANNAME:wan2,...")
     */
    public static List<WanConfigInfo> parseToWanConfigInfo(String c) {
        if (c == null) {
            return null;
        }
        // Each WANNAME piece starts one entry, and the other keys are read from it and the pieces
        // up to the next WANNAME. Null input returns null. Input with no WANNAME piece returns an
        // empty list.
        String[] rs = c.replaceAll("\\|(?!WANNAME:)", ",").split("\\|");
        List<WanConfigInfo> wanConfigInfos = new ArrayList<WanConfigInfo>();
        // Example: "WANNAME:wan1|IPMODE:DHCP|WANNAME:wan2|IPMODE:Static" becomes
        // "WANNAME:wan1,IPMODE:DHCP|WANNAME:wan2,IPMODE:Static" and splits into one piece per WAN;
        // any text before the first WANNAME forms a piece of its own.
        for (String s : rs) {
            // Pieces where CommonUtil.getValue finds no WANNAME value are skipped, leading text
            // included.
            if (CommonUtil.getValue("WANNAME", s) == null) {
                continue;
            }
            WanConfigInfo mWanConfigInfo = new WanConfigInfo();
            mWanConfigInfo.setWanIfName(CommonUtil.getValue("WANNAME", s));
            mWanConfigInfo.setRouteModel(CommonUtil.getValue("ROUTEMODE", s));
            mWanConfigInfo.setIpMode(CommonUtil.getValue("IPMODE", s));
            mWanConfigInfo.setServiceType(CommonUtil.getValue("ROUTESERVICETYPE", s));
            mWanConfigInfo.setNat(getBoolean(CommonUtil.getValue("ENABLENAT", s)));
            mWanConfigInfo.setVlanEnable(getBoolean(CommonUtil.getValue("ENABLEVLAN", s)));
            mWanConfigInfo.setVlanId(CommonUtil.getValue("VLANID", s));
            mWanConfigInfo.setVlan8021p(CommonUtil.getValue("8021P", s));
            mWanConfigInfo.setIpver(CommonUtil.getValue("IPVER", s));
            mWanConfigInfo.setIpaddress(CommonUtil.getValue("IPADDRESS", s));
            mWanConfigInfo.setMask(CommonUtil.getValue("MASK", s));
            mWanConfigInfo.setGate(CommonUtil.getValue("NETGATE", s));
            mWanConfigInfo.setDns(CommonUtil.getValue("DNS", s));
            mWanConfigInfo.setBackDns(CommonUtil.getValue("BACKDNS", s));
            mWanConfigInfo.setUserName(CommonUtil.getValue("USERNAME", s));
            mWanConfigInfo.setPassword(CommonUtil.getValue("PASSWORD", s));
            mWanConfigInfo.setServerName(CommonUtil.getValue("SERVERNAME", s));
            // PORTMAP is a bit mask in which 8, 4, 2 and 1 bind ports 4, 3, 2 and 1; 5 takes 4 and
            // then 1, binding ports 3 and 1. A missing or non-numeric value throws inside the try,
            // and no port is set.
            String v = CommonUtil.getValue("PORTMAP", s);
            try {
                int vd = Integer.valueOf(v);
                if (vd >= 8) {
                    mWanConfigInfo.setBindPort4(true);
                    vd = vd - 8;
                }
                if (vd >= 4) {
                    mWanConfigInfo.setBindPort3(true);
                    vd = vd - 4;
                }
                if (vd >= 2) {
                    mWanConfigInfo.setBindPort2(true);
                    vd = vd - 2;
                }
                if (vd >= 1) {
                    mWanConfigInfo.setBindPort1(true);
                }
            } catch (Exception e) {

            }
            wanConfigInfos.add(mWanConfigInfo);
        }
        return wanConfigInfos;
    }

    /**
     * Only the exact string "1" gives true; "0", any other text and null give false.
     */
    private static boolean getBoolean(String s) {
        if ("1".equals(s)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void close() {
        // Drops queued messages, pending delete timeouts included, then unregisters, so replies
        // that arrive later no longer move a switch along.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    private Handler uiHandler;

    /**
     * Read by every later step: modes 2, 3 and 4 have fixed handling, and any other value restores
     * that mode's saved WAN list.
     */
    private int destMode;//需要切换的模式
    /**
     * Names the backup file that saveAndClearWanInfo writes.
     */
    private int currentMode;//当前模式

    /**
     * Stores both modes and the UI handler, which may be null, before anything is sent; when the
     * modes are equal, nothing is sent and no listener is called.
     */
    public void doSwitchModeType(int cMode, int dMode, Handler uiH) {
        this.currentMode = cMode;
        this.destMode = dMode;
        this.uiHandler = uiH;
        if (currentMode == destMode) {
            //如果要切换的和当前的是同一种，则不进行操作
            return;
        }
        LogcatUtil.d("切换到模式：" + destMode);
        //1.备份当前路由配置 存入/sdcard/zznew/config/devicemode/x
        GetWanConfigInfoSignal getWanConfigInfoSignal = new GetWanConfigInfoSignal();
        // The reply reaches handler as a GetWanConfigInfoReply and starts the backup-and-delete
        // step.
        ServiceEngine.getServiceEngine().sendDataToService(getWanConfigInfoSignal);
    }

    //记录正在添加的Wan口数量
    private int addWanNum = 0;
    /**
     * Counts deletes still waiting for a successful reply; zero sends the switch.
     */
    private int wanConfigInfoNum = 0;

    private WanConfigInfo mWanConfigInfo;

    //删除原有链路超时的消息标识
    private int TIMT_OUT_DELETE = 14;


}
