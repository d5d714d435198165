package com.dalrevex.sdk.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.bluetooth.BluetoothDevice;

import com.brarero.fhp2.testing.Tester;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.tester.TesterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GetPowerInfoOperationTest {
    /** What the listeners heard, one entry per call. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final GetPowerInfoOperation meter = new GetPowerInfoOperation();

    private final GetPowerInfoOperation.GetPowerValueListener value = new GetPowerInfoOperation.GetPowerValueListener() {
        public void getPowerValue(String pw) {
            // Trimming strips the line ending, so the asserts compare bare values.
            heard.add(pw.trim());
        }

        public void onFail() {
            heard.add("fail");
        }

        public void bluetoothDisconnect() {
            heard.add("disconnect");
        }
    };

    private final GetPowerInfoOperation.GetPowerWaveLengthListener wave = new GetPowerInfoOperation.GetPowerWaveLengthListener() {
        public void getWaveLength(String pw) {
            heard.add(pw.trim());
        }

        public void onFail() {
            heard.add("fail");
        }

        public void bluetoothDisconnect() {
            heard.add("disconnect");
        }
    };

    private final GetPowerInfoOperation.GetHistoryLengthListener count = new GetPowerInfoOperation.GetHistoryLengthListener() {
        public void getHistoryLength(int length) {
            heard.add("count " + length);
        }

        public void onFail() {
            heard.add("fail");
        }

        public void bluetoothDisconnect() {
            heard.add("disconnect");
        }
    };

    @After
    public void tearDown() {
        meter.close();
        Tester.stop();
    }

    /** Runs the request and returns what the listeners heard from it. */
    private String ask(Runnable request) {
        heard.clear();
        request.run();
        // Only the first entry is returned; any later entry from the same request stays in heard
        // until the next ask clears it.
        Tester.await(() -> !heard.isEmpty());
        return heard.get(0);
    }

    @Test
    public void meterCallsReachTheTester() {
        TesterStandIn standIn = Tester.start();
        Tester.connect();
        meter.setPowerValueListener(value);
        meter.setPowerWareLengthListener(wave);
        meter.setHistoryLengthListener(count);

        assertEquals("1310", ask(meter::getPowerWaveLength));
        assertEquals("-10.37", ask(meter::getPowerValue));
        assertEquals("count 1", ask(meter::getHistoryValue));
        assertEquals("1310 -10.37", ask(() -> meter.getHistory(0, wave)));

        // calibration: level 3 made to read -10.5 dBm
        assertEquals("error: not calibrating", ask(() -> meter.setLevel(3, value)));
        // setLevel is refused before startCalibration, as the ask above shows; inside the sequence
        // every step answers OK.
        assertEquals("OK", ask(() -> meter.startCalibration(value)));
        assertEquals("OK", ask(() -> meter.setLevel(3, value)));
        assertEquals("OK", ask(() -> meter.writeValue(3, -10.5f, value)));
        assertEquals("OK", ask(() -> meter.endCalibration(value)));
        // The point written for level 3 is the second-to-last command received, because the
        // end-calibration command follows it; the next read then reports the new value with two
        // decimals.
        assertEquals("cal point 3 -10.5", standIn.received.get(standIn.received.size() - 2));
        assertEquals("-10.50", ask(meter::getPowerValue));

        // no answer: sent again three times, then onFail
        standIn.silent = true;
        int sent = standIn.received.size();
        assertEquals("fail", ask(meter::getPowerValue));
        // The command goes out four times in all, the first send plus three resends, counted only
        // among commands received after this request began.
        assertEquals(4, Collections.frequency(standIn.received.subList(sent, standIn.received.size()), "get power"));

        Tester.stop();
        assertEquals("disconnect", ask(meter::getPowerValue));
        // A fresh operation with no setup also reports the lost link, through the listener passed
        // to getHistory.
        assertEquals("disconnect", ask(() -> new GetPowerInfoOperation().getHistory(0, wave)));
    }

    @Test
    public void eachReplyIsReadAloneAndABadCountFails() {
        Tester.start().silent = true;
        Tester.connect();
        meter.setPowerValueListener(value);
        meter.setHistoryLengthListener(count);
        BluetoothEngine engine = BluetoothEngine.getBluetoothEngine();
        meter.getPowerValue();
        // one reply in two pieces, then a second reply to the same request
        for (String piece : new String[]{"-10.", "37\n", "-10.37\n"}) engine.onRead(null, piece.getBytes());
        // The two pieces join into one reply and the second line gives another answer, so one
        // request can reach its listener twice.
        assertEquals(Arrays.asList("-10.37", "-10.37"), heard);
        assertEquals("fail", ask(() -> {
            meter.getHistoryValue();
            // A count reply that is not a number ends in onFail on the count listener.
            engine.onRead(null, "none\n".getBytes());
        }));
    }

    @Test
    public void aFailedBleWriteFailsOnceAtOnce() throws InterruptedException {
        Tester.start("FHP2-BLE", BluetoothDevice.DEVICE_TYPE_LE);
        Tester.connect();
        // the tester takes no more data while the link stays up
        Tester.standIn.close();
        meter.setPowerValueListener(value);
        meter.getPowerValue();
        // Polls for up to about three seconds without clearing heard, so an extra callback would
        // also show in the list.
        for (int i = 0; i < 300 && heard.isEmpty(); i++) Thread.sleep(10);
        assertEquals(Collections.singletonList("fail"), heard);
        // The await must time out, which proves no second callback arrives within 2.5 seconds.
        assertThrows(AssertionError.class, () -> Tester.await(() -> heard.size() > 1, 2500));
    }
}
