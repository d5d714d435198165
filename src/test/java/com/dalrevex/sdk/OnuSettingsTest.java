package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarero.fhp2.testing.ShadowRealSleep;
import com.brarero.fhp2.testing.Tester;
import com.dalrevex.sdk.operation.AutoSettingOperation;
import com.dalrevex.sdk.operation.DoSwitchModeOperation;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.news.NewGetPPPoeStatusReply;
import com.dalrevex.sdk.util.FileUtil;
import com.dalrevex.tester.OnuAnswers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OnuSettingsTest {
    /**
     * Copy-on-write, because listener threads add entries while the test thread reads the size and
     * contents.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();
    private OnuAnswers onu;

    @Before
    public void setUp() {
        onu = Tester.start().onu;
    }

    @After
    public void tearDown() {
        Tester.stop();
    }

    /**
     * Counts received lines by prefix match, so "CMD:1" also counts any line that starts with
     * "CMD:1" followed by more digits.
     */
    private long sent(String prefix) {
        return Tester.standIn.received.stream().filter(l -> l.startsWith(prefix)).count();
    }

    /**
     * Logs a refused link as "disconnect" and a result as its Boolean.
     */
    private CatOperation.SetLoidListener setLoidListener() {
        return new CatOperation.SetLoidListener() {
            public void bluetoothDisconnect() { heard.add("disconnect"); }
            public void setLoidResult(boolean success) { heard.add(success); }
        };
    }

    @Test
    public void switchModeTurnsCatModeOnAndOff() {
        Brarero.getInstance().setSwitchModeListener(new Brarero.SwitchModeListener() {
            public void switchResult(boolean success) { heard.add(success); }
            public void bluetoothDisconnect() { heard.add("disconnect"); }
        });
        // Before any link exists, the switch reports bluetoothDisconnect instead of a result.
        Brarero.getInstance().switchMode(Brarero.Mode.CAT);
        Tester.await(() -> heard.contains("disconnect"));
        Tester.connect();
        Brarero.getInstance().switchMode(Brarero.Mode.CAT);
        Tester.await(() -> heard.size() == 2);
        assertTrue(onu.catMode);
        Brarero.getInstance().switchMode(Brarero.Mode.OTDR);
        Tester.await(() -> heard.size() == 3);
        assertFalse(onu.catMode);
        // heard holds the unlinked attempt, then CAT on accepted, then OTDR accepted.
        assertEquals(Arrays.asList("disconnect", true, true), heard);
        // Brarero is a singleton, so the listener is dropped here to keep this test's list out of
        // later tests.
        Brarero.getInstance().closeSwitchModeListener();
        Brarero.getInstance().setSwitchModeListener(null);
    }

    @Test
    public void catOperationSetsAndReadsLoidSnAndPonStatus() {
        // A fresh operation with no link gives heard its first entry, "disconnect"; every later
        // index counts from 1.
        new CatOperation().setLoid("L1", setLoidListener());
        Tester.await(() -> heard.contains("disconnect"));
        Tester.connect();
        CatOperation cat = new CatOperation();
        cat.setLoid("LOID01", setLoidListener());
        Tester.await(() -> heard.size() == 2);
        cat.setLoid("LOID02", "pw2", setLoidListener());
        Tester.await(() -> heard.size() == 3);
        cat.setSN("DLRX00000002", "snpw", new CatOperation.SetSNListener() {
            public void bluetoothDisconnect() { }
            public void setSNListener(boolean success) { heard.add(success); }
        });
        Tester.await(() -> heard.size() == 4);
        cat.getLoidInfo(new CatOperation.GetLoidInfoListener() {
            public void bluetoothDisconnect() { }
            public void getResult(LoIdInfo loIdInfo) { heard.add(loIdInfo); }
        });
        Tester.await(() -> heard.size() == 5);
        // Index 4 is the info that follows two setLoid results and one setSN result. It shows the
        // latest LOID and password together with the SN pair.
        LoIdInfo info = (LoIdInfo) heard.get(4);
        assertEquals("LOID02 pw2 DLRX00000002 snpw",
                info.getLoId() + " " + info.getPassword() + " " + info.getOnuSn() + " " + info.getSnPwd());
        cat.getPONStatus(new CatOperation.GetStatusListener() {
            public void bluetoothDisconnect() { }
            public void getStatus(String connectType, String receiveDbm) { heard.add(connectType + receiveDbm); }
            public void getData(XPonInfo xPonInfo) { heard.add(xPonInfo.getLoidStatus()); }
            public void onFaile() { }
        });
        // getPONStatus adds two entries: first getData's LOID status, then the connect type and
        // receive level joined, as in "GPON-18.52".
        Tester.await(() -> heard.size() == 7);
        assertEquals(Arrays.asList(true, true, true), heard.subList(1, 4));
        assertEquals(Arrays.asList("未注册", "GPON-18.52"), heard.subList(5, 7));
        cat.closeCat();
        // closeCat sends the CAT-mode off command exactly once.
        Tester.await(() -> sent("CMD:12,MODE:cat9607,STATE:off") == 1);
        cat.close();
    }

    @Test
    public void getLoidInfoResendsThreeTimesThenGivesNull() {
        Tester.connect();
        // With replies suppressed, each getLoidInfo waits and then resends.
        Tester.standIn.silent = true;
        CatOperation cat = new CatOperation();
        CatOperation.GetLoidInfoListener listener = new CatOperation.GetLoidInfoListener() {
            public void bluetoothDisconnect() { }
            public void getResult(LoIdInfo loIdInfo) { heard.add(String.valueOf(loIdInfo)); }
        };
        cat.getLoidInfo(listener);
        // Each round waits for the i-th CMD:1, checks that no result has arrived yet, then moves
        // the looper clock 2000 ms to fire the wait. The first send plus three resends make four,
        // and after the fourth wait the listener gets null, which String.valueOf turns into
        // "null".
        for (int i = 1; i <= 4; i++) {
            long n = i;
            Tester.await(() -> sent("CMD:1") == n);
            assertTrue(heard.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
        assertEquals(Arrays.asList("null"), heard);
        assertEquals(4, sent("CMD:1"));
        // closed while waiting: no more resends, and no result
        cat.getLoidInfo(listener);
        // Closed right after the fifth send: ten seconds of looper time bring neither a resend nor
        // a second null.
        cat.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        Tester.await(() -> sent("CMD:1") == 5);
        assertEquals(Arrays.asList("null"), heard);
    }

    @Test
    public void loidSettingWritesLoidAndTheExampleRuns() {
        // Runs the SDK's example class, which connects on its own.
        new com.dalrevex.sdk.Test().test();
        Tester.await(() -> com.dalrevex.sdk.bluetooth.BluetoothEngine.getBluetoothEngine().getConnectStatus());
        // The example's own writes may have gone out once the link was up; replies come in order,
        // so once a later query is answered none of theirs is left to reach the operation below.
        CatOperation probe = new CatOperation();
        probe.getLoidInfo(new CatOperation.GetLoidInfoListener() {
            public void bluetoothDisconnect() { }
            public void getResult(LoIdInfo loIdInfo) { heard.add(loIdInfo); }
        });
        Tester.await(() -> heard.size() == 1);
        probe.close();
        heard.clear();
        LoidSettingOperation operation = new LoidSettingOperation();
        operation.setSetLoidListener(heard::add);
        LoIdInfo loIdInfo = new LoIdInfo();
        loIdInfo.setLoId("LOID03");
        loIdInfo.setPassword("pw3");
        operation.setLoid(loIdInfo);
        Tester.await(() -> heard.size() == 1);
        assertEquals("LOID03", onu.loid);
        // This LOID has 25 characters: the result is false and the modelled LOID stays LOID03.
        loIdInfo.setLoId("LOID-LONGER-THAN-24-CHARS");
        operation.setLoid(loIdInfo);
        Tester.await(() -> heard.size() == 2);
        assertEquals(Arrays.asList(true, false), heard);
        assertEquals("LOID03", onu.loid);
        operation.close();
    }

    /**
     * getState messages are ignored; only the write, the LOID failure text and success are logged.
     */
    private AutoSettingOperation autoSetting() {
        AutoSettingOperation operation = new AutoSettingOperation();
        operation.setAutoSettingListener(new AutoSettingOperation.AutoSettingListener() {
            public void writeSuccess() { heard.add("write"); }
            public void loidFail(String msg) { heard.add(msg); }
            public void loidSuccess() { heard.add("success"); }
            public void getState(String msg) { }
        });
        return operation;
    }

    @Test
    public void autoSettingStopsWithoutWriteWhenTheLoidIsRefused() {
        Tester.connect();
        AutoSettingOperation operation = autoSetting();
        operation.start("LOID-LONGER-THAN-24-CHARS", "user4", "pass4");
        // The refusal shows only as this toast; no listener method is called, so heard stays
        // empty.
        Tester.await(() -> "设置LoId失败！".equals(ShadowToast.getTextOfLatestToast()));
        operation.close();
        assertTrue(heard.isEmpty());
    }

    @Test
    @Config(shadows = ShadowRealSleep.class)
    public void autoSettingSetsLoidAndPppoeLinkUntilRegistered() {
        Tester.connect();
        AutoSettingOperation operation = autoSetting();
        // Set by the main-looper handler when ServiceEngine delivers a PPPoE status reply.
        boolean[] pppoe = {false};
        Handler watch = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.obj instanceof NewGetPPPoeStatusReply) pppoe[0] = true;
            }
        };
        ServiceEngine.getServiceEngine().addHandler(watch);
        operation.start("LOID04", "user4", "pass4");
        // Waits for the PPPoE state too: the status thread spins until it arrives.
        Tester.await(() -> heard.contains("success") && pppoe[0], 15000);
        operation.close();
        ServiceEngine.getServiceEngine().removeHandler(watch);
        // The poller sends once more after its current sleep: let it end within this test.
        Tester.await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(AutoSettingOperation.class.getName()))));
        assertEquals(Arrays.asList("write", "未注册", "success"), heard);
        assertEquals("LOID04", onu.loid);
        assertEquals(1, onu.wans.size());
        assertEquals("PPPoE user4 pass4", onu.wans.get(0).get("IPMODE") + " "
                + onu.wans.get(0).get("USERNAME") + " " + onu.wans.get(0).get("PASSWORD"));
    }

    @Test
    public void doSwitchModeMovesTheWanLinksBetweenModes() {
        Tester.connect();
        DoSwitchModeOperation operation = new DoSwitchModeOperation(() -> heard.add("end"));
        operation.setListener(() -> heard.add("fail"));
        // Switching a mode to itself sends nothing and calls no callback, as the idle looper and
        // the empty received list show.
        operation.doSwitchModeType(1, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Tester.standIn.received.isEmpty());
        operation.doSwitchModeType(1, 2, null);
        Tester.await(() -> heard.size() == 1);
        assertEquals(2, onu.mode);
        assertEquals("DHCP INTERNET", onu.wans.get(0).get("IPMODE") + " " + onu.wans.get(0).get("ROUTESERVICETYPE"));
        // Going back to mode 1 brings back its TR069 link on VLAN 46.
        operation.doSwitchModeType(2, 1, null);
        Tester.await(() -> heard.size() == 2);
        assertEquals(1, onu.mode);
        assertEquals("TR069 46", onu.wans.get(0).get("ROUTESERVICETYPE") + " " + onu.wans.get(0).get("VLANID"));
        // the mode's backup (it holds PPPoE passwords) is in the app's own folder alone
        assertTrue(new File(FileUtil.getPrivatePath("zznew/config/devicemode/1.txt")).isFile());
        assertFalse(FileUtil.getFile("/sdcard/zznew/config/devicemode/1.txt").exists());
        // A hand-written backup for mode 5 with some fields missing; in the line the switch sends,
        // ENABLENAT and ENABLEVLAN are filled in as 0.
        FileUtil.writeFile(FileUtil.getPrivatePath("zznew/config/devicemode/5.txt"),
                "WANNAME:wan3,ROUTEMODE:Route,IPMODE:PPPoE,PORTMAP:5");
        operation.doSwitchModeType(1, 5, null);
        Tester.await(() -> heard.size() == 4);
        assertEquals(Arrays.asList("end", "end", "fail", "end"), heard);
        assertEquals(1, sent("EXT:5,WANNAME:wan3,ROUTEMODE:Route,IPMODE:PPPoE,ENABLENAT:0,ENABLEVLAN:0,PORTMAP:5"));
        assertTrue(onu.wans.isEmpty());
        Tester.await(() -> "重新创建路由失败！".equals(ShadowToast.getTextOfLatestToast()));
        operation.close();
    }

    @Test
    public void wanListGivesOneLinkPerEntryWithPortMapBits() {
        // Each WANNAME starts a new entry, and fields are split on both | and comma.
        List<WanConfigInfo> wans = DoSwitchModeOperation.parseToWanConfigInfo(
                "WANNAME:wan1|IPMODE:PPPoE|USERNAME:u1|ENABLENAT:1|PORTMAP:9|WANNAME:wan2,ROUTEMODE:Bridge,PORTMAP:6");
        assertEquals(2, wans.size());
        WanConfigInfo a = wans.get(0);
        WanConfigInfo b = wans.get(1);
        assertEquals("wan1 PPPoE u1 true", a.getWanIfName() + " " + a.getIpMode() + " " + a.getUserName() + " " + a.isNat());
        assertEquals("null Bridge", a.getRouteModel() + " " + b.getRouteModel());
        // PORTMAP is a bit mask with the lowest bit as port 1: 9 is binary 1001, so ports 1 and 4;
        // 6 is 0110, so ports 2 and 3. wan1 has no ROUTEMODE, so its route model is null.
        assertEquals(Arrays.asList(true, false, false, true, false, true, true, false),
                Arrays.asList(a.isBindPort1(), a.isBindPort2(), a.isBindPort3(), a.isBindPort4(),
                        b.isBindPort1(), b.isBindPort2(), b.isBindPort3(), b.isBindPort4()));
    }

    @Test
    public void infoZeroIsSuccessOtherwiseMessageSaysWhy() {
        // INFO:0 is success. Any other INFO fails with MESSAGE as the reason, and a line with no
        // INFO fails with the fixed no-content message.
        assertTrue(DoSwitchModeOperation.parseLine("CMD:2,INFO:0").isSuccess());
        RetObject failed = DoSwitchModeOperation.parseLine("CMD:2,INFO:1,MESSAGE:LOID过长");
        assertEquals(false + "LOID过长", failed.isSuccess() + failed.getMessage());
        RetObject none = DoSwitchModeOperation.parseLine("CMD:2");
        assertEquals(false + "无返回内容!", none.isSuccess() + none.getMessage());
    }
}
