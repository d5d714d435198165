/*
 * Registers two main-looper handlers with the ServiceEngine singleton before each test and removes
 * them afterwards. The tests check that replies reach both handlers over the Bluetooth link, over
 * the TCP link that SystemInformationActivity opens, and from bytes pushed straight into
 * BluetoothEngine.onRead. got() looks for any entry of a class, because replies arrive in no fixed
 * order. tearDown also cancels the socket link so the next test starts without it.
 */
package com.dalrevex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.brarero.fhp2.R;
import com.brarero.fhp2.module.getversion.SystemInformationActivity;
import com.brarero.fhp2.testing.Tester;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.blue.DHCP102Signal;
import com.dalrevex.sdk.service.signal.blue.otdr.OTDRBaseSignal;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.socket.SocketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signals reach the tester on the live link and its replies reach every registered handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceEngineTest {
    private final List<Object> first = new CopyOnWriteArrayList<>();
    private final List<Object> second = new CopyOnWriteArrayList<>();
    /**
     * Each handler records msg.obj, the reply object, in a copy-on-write list, so the awaits can
     * read it while messages are still being added.
     */
    private final Handler firstHandler = new Handler(Looper.getMainLooper(), msg -> first.add(msg.obj));
    private final Handler secondHandler = new Handler(Looper.getMainLooper(), msg -> second.add(msg.obj));

    @Before
    public void setUp() {
        ServiceEngine.getServiceEngine().addHandler(firstHandler);
        ServiceEngine.getServiceEngine().addHandler(secondHandler);
    }

    @After
    public void tearDown() {
        ServiceEngine.getServiceEngine().removeHandler(firstHandler);
        ServiceEngine.getServiceEngine().removeHandler(secondHandler);
        SocketManager.getInstance().cancel();
        Tester.stop();
    }

    private boolean got(List<Object> heard, Class<?> type) {
        return heard.stream().anyMatch(type::isInstance);
    }

    @Test
    public void repliesOfEveryKindReachEveryHandler() {
        Tester.start();
        Tester.connect();
        ServiceEngine engine = ServiceEngine.getServiceEngine();
        engine.sendDataToService(new GetLoIdInfoSignal());
        // newSendDataToService sends the EXT form, as the check for EXT:4 below shows, and its
        // reply comes back as the New class.
        engine.newSendDataToService(new GetWanConfigInfoSignal());
        engine.sendDataToService(new DHCP102Signal());
        engine.sendDataToService(new OTDRBaseSignal(2, (byte) 0));
        Tester.await(() -> got(second, GetLoIdInfoReply.class) && got(second, NewGetWanConfigInfoReply.class)
                && got(second, StringReply.class) && got(second, GetOtdrResultRawDataReply.class));
        // Only the second list is awaited; the first is checked afterwards, because each reply
        // goes to both handlers.
        assertTrue(got(first, GetLoIdInfoReply.class) && got(first, GetOtdrResultRawDataReply.class));
        assertTrue(Tester.standIn.received.contains("EXT:4"));
        GetOtdrResultRawDataReply curve = (GetOtdrResultRawDataReply) second.stream()
                .filter(GetOtdrResultRawDataReply.class::isInstance).findFirst().get();
        assertTrue(curve.isSuccess() && curve.events.length > 100);
    }

    @Test
    public void withNoLinkASignalGivesUnConnect() {
        // No tester is started, so neither link is up and the handlers get an UnConnectSendMsg
        // instead of a reply.
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
        Tester.await(() -> got(first, UnConnectSendMsg.class));
    }

    @Test
    public void systemInformationAsksForTheSocketLinkAndSignalsTravelOverTcp() {
        Tester.start();
        SystemInformationActivity activity = Robolectric.buildActivity(SystemInformationActivity.class).setup().get();
        assertEquals("APK版本：1.0", ((TextView) activity.findViewById(R.id.information)).getText().toString());
        // Setting up the activity starts the socket link by itself while Bluetooth stays down, so
        // the reply below came over TCP.
        Tester.await(() -> SocketManager.getInstance().isAlive());
        assertFalse(BluetoothEngine.getBluetoothEngine().getConnectStatus());
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
        Tester.await(() -> got(first, GetLoIdInfoReply.class));
        assertTrue(Tester.standIn.received.get(0).startsWith("CMD:1"));

        // The link ends and the screen asks for it again: every later signal still travels.
        SocketManager.getInstance().cancel();
        Tester.await(() -> !SocketManager.getInstance().isAlive());
        Robolectric.buildActivity(SystemInformationActivity.class).setup();
        Tester.await(() -> SocketManager.getInstance().isAlive());
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
        // Three replies in all: one from before the cancel and one for each signal on the new
        // link, so no signal is lost after reconnecting.
        Tester.await(() -> first.stream().filter(GetLoIdInfoReply.class::isInstance).count() == 3);
    }

    @Test
    public void chunksAreSplitIntoTextLinesAndBinaryFrames() {
        Tester.start();
        Tester.connect();
        Tester.standIn.silent = true;
        ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
        BluetoothEngine engine = BluetoothEngine.getBluetoothEngine();
        // A line cut in two: the second chunk has a space and no tag, yet stays text.
        engine.onRead(null, "CMD:62,INFO:0,DATA:lease of 192".getBytes(StandardCharsets.UTF_8));
        engine.onRead(null, ".168.1.9 for 3600 s\n".getBytes(StandardCharsets.UTF_8));
        // A raw-data frame cut in two, then two lines in one chunk.
        byte[] frame = {0x30, 0x01, 2, 0, 0, 0, 13, (byte) 0xC0, 0x37, (byte) 0x80, 0x00, (byte) 0xFF, (byte) 0xFF};
        // Cutting after byte 5 leaves the length field incomplete, so the frame waits for the
        // second chunk.
        engine.onRead(null, java.util.Arrays.copyOfRange(frame, 0, 5));
        engine.onRead(null, java.util.Arrays.copyOfRange(frame, 5, 13));
        engine.onRead(null, "CMD:27,INFO:0,DATA:a\nCMD:27,INFO:0,DATA:b\n".getBytes(StandardCharsets.UTF_8));
        Tester.await(() -> first.stream().filter(StringReply.class::isInstance).count() == 3
                && got(first, GetOtdrResultRawDataReply.class));
        assertEquals("CMD:62,INFO:0,DATA:lease of 192.168.1.9 for 3600 s\n",
                ((StringReply) first.stream().filter(StringReply.class::isInstance).findFirst().get()).data);
        GetOtdrResultRawDataReply curve = (GetOtdrResultRawDataReply) first.stream()
                .filter(GetOtdrResultRawDataReply.class::isInstance).findFirst().get();
        assertTrue(curve.isSuccess() && curve.events.length == 2);
        assertEquals(0x8000, curve.events[0] & 0xffff);
    }
}
