package com.dalrevex.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.brarero.fhp2.testing.Tester;
import com.dalrevex.sdk.AverageResult;
import com.dalrevex.sdk.Brarero;
import com.dalrevex.sdk.SpeedResult;
import com.dalrevex.sdk.SpeedTestEngine;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The links to the tester: classic and BLE through BluetoothEngine, and ConnectThread.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private final List<Object> heard = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        Brarero.getInstance().setConnectBluetoothListener(null);
        SpeedTestEngine.getInstance().setSpeedTestCallBack(null);
        Tester.stop();
    }

    private final Brarero.ConnectBluetoothListener brareroListener = new Brarero.ConnectBluetoothListener() {
        @Override
        public void connectSuccess() {
            heard.add("connectSuccess");
        }

        @Override
        public void connectFail() {
            heard.add("connectFail");
        }

        @Override
        public void disConnect() {
            heard.add("disConnect");
        }
    };

    @Test
    public void brareroConnectsTheBondedTesterAndDisconnects() {
        Tester.start();
        // a bonded device whose name is not known is passed over
        BluetoothAdapter adapter = BluetoothEngine.getBluetoothEngine().getBluetoothAdapter();
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                adapter.getRemoteDevice("00:11:22:33:44:77"), adapter.getBondedDevices().iterator().next())));
        Brarero.getInstance().setConnectBluetoothListener(brareroListener);
        Brarero.getInstance().connectBluetooth(null);
        Tester.await(() -> heard.contains("connectSuccess"));
        assertTrue(BluetoothEngine.getBluetoothEngine().getConnectStatus());

        Brarero.getInstance().disConnectBluetooth();
        Tester.await(() -> heard.contains("disConnect"));
        assertTrue(!BluetoothEngine.getBluetoothEngine().getConnectStatus());

        Tester.bond("Headset", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        Brarero.getInstance().connectBluetooth(null);
        Tester.await(() -> heard.contains("connectFail"));
    }

    @Test
    public void speedTestEngineConnectsTheGivenDevice() {
        Tester.start();
        BluetoothDevice device = Tester.bond("Any name", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        SpeedTestEngine.getInstance().setSpeedTestCallBack(new SpeedTestEngine.SpeedTestCallBack() {
            @Override
            public void testSpeed(SpeedResult speedResult) {
            }

            @Override
            public void uploadResult(AverageResult averageResult) {
            }

            @Override
            public void testSpeedFail(String errMsg) {
            }

            @Override
            public void connectSuccess() {
                heard.add("connectSuccess");
            }

            @Override
            public void connectFail() {
                heard.add("connectFail");
            }

            @Override
            public void dissConnect() {
                heard.add("dissConnect");
            }
        });
        SpeedTestEngine.getInstance().connectBluetooth(device);
        Tester.await(() -> heard.contains("connectSuccess"));
        SpeedTestEngine.getInstance().dissConnect();
        Tester.await(() -> heard.contains("dissConnect"));
    }

    @Test
    public void bleTesterConnectsAndAnswersThroughIndications() {
        Tester.start("FHP2-BLE", BluetoothDevice.DEVICE_TYPE_LE);
        Handler handler = new Handler(Looper.getMainLooper(), msg -> heard.add(msg.obj));
        ServiceEngine.getServiceEngine().addHandler(handler);
        try {
            Tester.connect();
            ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
            Tester.await(() -> heard.stream().anyMatch(o -> o instanceof GetLoIdInfoReply));
            assertTrue(Tester.standIn.received.get(0).startsWith("CMD:1"));
        } finally {
            ServiceEngine.getServiceEngine().removeHandler(handler);
        }
    }

    @Test
    public void connectThreadHandsTextAndBinaryRepliesToItsListener() {
        Tester.start();
        BluetoothDevice device = Tester.bond("FHP2-0001", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        ConnectThread connectThread = new ConnectThread(device,
                BluetoothEngine.getBluetoothEngine().getBluetoothAdapter(),
                new BluetoothEngine.ConnectBluetoothListener() {
                    @Override
                    public void readMsg(IReply iReply) {
                        heard.add(iReply);
                    }

                    @Override
                    public void readMsg(byte[] data) {
                    }

                    @Override
                    public void connectSuccess() {
                        heard.add("connectSuccess");
                    }

                    @Override
                    public void connectFail() {
                        heard.add("connectFail");
                    }

                    @Override
                    public void disConnect() {
                    }
                });
        connectThread.start();
        try {
            Tester.await(() -> heard.contains("connectSuccess"));
            // connectSuccess comes before the reader is made, and a write before it is dropped:
            // the connecting thread ends once the reader runs.
            Tester.await(() -> !connectThread.isAlive());
            connectThread.write(new GetLoIdInfoSignal());
            Tester.await(() -> heard.stream().anyMatch(o -> o instanceof GetLoIdInfoReply));
            // The OTDR test-result request (0x30 0x01, op 1, four reserved bytes) as a signal.
            connectThread.write(new BaseSignal() {
                @Override
                public String getSignal() {
                    return "\u0030\u0001\u0001\0\0\0\0";
                }
            });
            Tester.await(() -> heard.stream().anyMatch(o -> o instanceof GetOtdrCalulationResultDataReply));
            assertEquals(1, heard.stream().filter(o -> o instanceof GetOtdrCalulationResultDataReply).count());
        } finally {
            connectThread.close();
        }
    }
}
