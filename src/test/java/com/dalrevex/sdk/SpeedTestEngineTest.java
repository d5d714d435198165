package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.brarero.fhp2.testing.Tester;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.constant.Const;
import com.dalrevex.sdk.netty.ResponseManager;
import com.dalrevex.sdk.operation.blue.CloseOperation;
import com.dalrevex.sdk.service.replys.blue.GetSpeedAddressReply;
import com.dalrevex.sdk.service.replys.blue.UploadResultAddressReply;
import com.dalrevex.sdk.util.FileManagerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestEngineTest {
    private final List<String> events = new ArrayList<>();
    private final SpeedTestEngine engine = SpeedTestEngine.getInstance();
    private final Parameter parameter = new Parameter();

    @Before
    public void setUp() {
        engine.setSpeedTestCallBack(new SpeedTestEngine.SpeedTestCallBack() {
            public void testSpeed(SpeedResult r) { events.add(r.speed); }
            public void uploadResult(AverageResult r) { events.add(r.averageSpeed + " " + r.maxSpeed); }
            public void testSpeedFail(String errMsg) { events.add("fail " + errMsg); }
            public void connectSuccess() { }
            public void connectFail() { }
            public void dissConnect() { events.add("dissConnect"); }
        });
        parameter.url = "http://speedtest.example.com/file";
    }

    @After
    public void tearDown() {
        engine.setSpeedTestCallBack(null);
        engine.count = 4;
        Tester.stop();
    }

    @Test
    public void testFetchesAddressReportsSpeedsAndUploadsAverages() throws Exception {
        Tester.start();
        Tester.connect();
        parameter.url = "";
        parameter.account = "a";
        parameter.order = "7";
        engine.count = 2;
        engine.startSpeedTest(parameter);
        // Six events: five speed readings, then the upload's average and max.
        Tester.await(() -> events.size() == 6);
        // 2 connections of 64 KB buffers, ten a second: 10 Mbps, -10 % .. +10 %
        assertEquals(Arrays.asList("9.00 Mbps", "9.50 Mbps", "10.00 Mbps", "10.50 Mbps", "11.00 Mbps",
                "10.00 Mbps 11.00 Mbps"), events);
        String test = "http://speedtest.example.com/speed/download";
        // The commands in order: CMD:67, the address request carrying Const.getSpeedAddress, then
        // the test start.
        assertEquals(Arrays.asList("CMD:67", "CMD:21,ADDRESS:" + Const.getSpeedAddress,
                "CMD:20,ADDRESS:" + test + "|" + test + ",BUFFERSIZE:64"), Tester.standIn.received.subList(0, 3));
        // The upload carries the order given in parameter.
        assertTrue(Tester.standIn.speed.uploads.get(0).contains(",ORDER:7,"));
        // The first speed log file holds the same average.
        File log = FileManagerUtils.getSpeedLogFilePath().listFiles()[0];
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("AVERAGESPEED:10.00 Mbps"));
    }

    @Test
    public void nullParameterAndRefusedUploadGiveTestSpeedFail() {
        Tester.start();
        Tester.connect();
        // A null parameter fails at once with the empty-input message.
        engine.startSpeedTest(null);
        engine.startSpeedTest(parameter);
        // Seven events: that failure, five speeds, and then the refused upload's failure, since
        // parameter has no order or account.
        Tester.await(() -> events.size() == 7);
        assertEquals("fail 入参不能为空", events.get(0));
        assertEquals("fail order or account is empty", events.get(6));
    }

    @Test
    public void lostLinkClosesTheTestAndGivesDissConnect() {
        // An LE device, so the link runs over GATT and the test can flip its connection state.
        Tester.start("FHP2-BLE", BluetoothDevice.DEVICE_TYPE_LE);
        Tester.connect();
        engine.startSpeedTest(parameter);
        Tester.await(() -> events.size() == 1);
        BluetoothDevice device = BluetoothEngine.getBluetoothEngine().getBluetoothAdapter()
                .getRemoteDevice("00:11:22:33:44:66");
        // Dropping the GATT connection must end the running test with dissConnect.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Tester.await(() -> events.contains("dissConnect"));
        // A start with no link gives dissConnect again; the 1.5 s wait leaves room for any late
        // speed to show up.
        engine.startSpeedTest(parameter);
        long end = System.currentTimeMillis() + 1500;
        Tester.await(() -> System.currentTimeMillis() > end);
        // no speed after the link is gone, and a new start is refused
        assertEquals(Arrays.asList("dissConnect", "dissConnect"),
                events.subList(events.indexOf("dissConnect"), events.size()));
    }

    @Test
    public void speedLinesAndServerJsonAreParsed() {
        AverageResult average = new AverageResult("CMD:20,INFO:0,AVERAGESPEED:10.00 Mbps,MAXSPEED:11.00 Mbps");
        assertEquals("10.00 Mbps 11.00 Mbps", average.averageSpeed + " " + average.maxSpeed);
        ResponseManager manager = new ResponseManager();
        // A trailing newline is accepted; code 200 means success and data holds the address.
        GetSpeedAddressReply address = (GetSpeedAddressReply) manager.putData(
                "CMD:21,DATA:{\"code\":200,\"data\":\"http://t.example.com/d\"}\n");
        assertEquals("true http://t.example.com/d", address.isSuccess() + " " + address.response.data);
        address = (GetSpeedAddressReply) manager.putData("CMD:21,DATA:{\"code\":404,\"message\":\"none\"}");
        assertEquals("false none", address.isSuccess() + " " + address.response.message);
        // A plain INFO failure carries no JSON, so response is null.
        address = (GetSpeedAddressReply) manager.putData("CMD:21,INFO:1,MESSAGE:bad address");
        assertNull(address.response);
        // CMD:22 parses as the upload reply; code 400 fails with the server's message.
        UploadResultAddressReply upload = (UploadResultAddressReply) manager.putData(
                "CMD:22,DATA:{\"code\":400,\"message\":\"order is empty\"}");
        assertEquals("false order is empty", upload.isSuccess() + " " + upload.message);
    }

    @Test
    public void closeOperationFailsWithoutLinkOrAnswer() {
        CloseOperation.CloseCallBack callBack = new CloseOperation.CloseCallBack() {
            public void closeSuccess() { events.add("closeSuccess"); }
            public void closeFail(String msg) { events.add(msg); }
        };
        new CloseOperation(callBack).start();
        // The unlinked close fails right away, and idling delivers that failure before the link
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        Tester.start();
        Tester.connect();
        // Replies are suppressed, so the second close times out.
        Tester.standIn.silent = true;
        new CloseOperation(callBack).start();
        Tester.await(() -> events.size() == 2);
        assertEquals(Arrays.asList("蓝牙未连接", "请求超时"), events);
    }
}
