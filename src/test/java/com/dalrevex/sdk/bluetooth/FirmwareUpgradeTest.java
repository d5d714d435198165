package com.dalrevex.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.brarero.fhp2.testing.Tester;
import com.dalrevex.tester.TesterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback appends one string, so a whole upgrade reads back as one ordered list; onFail
     * appends its message unchanged.
     */
    private final BluetoothEngine.UpgradeCallBack callBack = new BluetoothEngine.UpgradeCallBack() {
        public void startConnect() {
            heard.add("connect");
        }

        public void startSend() {
            heard.add("send");
        }

        public void sendProgress(int current) {
            heard.add(String.valueOf(current));
        }

        public void sendFinish() {
            heard.add("finish");
        }

        public void onFail(String msg) {
            heard.add(msg);
        }
    };

    @After
    public void tearDown() {
        Tester.stop();
    }

    @Test
    public void upgradeOverBothLinks() throws IOException {
        byte[] firmware = new byte[5000];
        new Random(7).nextBytes(firmware);
        File file = File.createTempFile("fhp2-", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        TesterStandIn standIn = Tester.start();
        Tester.connect();

        BluetoothEngine.getBluetoothEngine().updateFirmWare(file.getPath(), callBack);
        // No await is needed, so every callback has already fired when updateFirmWare returns:
        // connect, send, five percentages ending at 100, then finish.
        assertEquals(List.of("connect", "send", "20", "40", "61", "81", "100", "finish"), heard);
        assertArrayEquals(firmware, standIn.device.upgrade.file);
        assertEquals(file.getName(), standIn.device.upgrade.fileName);

        heard.clear();
        standIn.silent = true;
        BluetoothEngine.getBluetoothEngine().updateFirmWare(file.getPath(), callBack);
        assertEquals(List.of("connect", "The device does not answer"), heard);
        assertTrue(standIn.received.contains("upgrade"));

        standIn = Tester.start("FHP2-BLE", BluetoothDevice.DEVICE_TYPE_LE);
        Tester.connect();
        heard.clear();
        BluetoothEngine.getBluetoothEngine().updateFirmWare(file.getPath(), callBack);
        assertEquals("finish", heard.get(heard.size() - 1));
        assertArrayEquals(firmware, standIn.device.upgrade.file);

        Tester.stop();
        heard.clear();
        // With the tester stopped, onFail is the only callback and no connect comes before it.
        BluetoothEngine.getBluetoothEngine().updateFirmWare(file.getPath(), callBack);
        assertEquals(List.of("Bluetooth is not connected"), heard);
    }
}
