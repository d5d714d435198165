package com.brarero.fhp2.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.tester.TesterStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Test glue: bonds a tester device whose link (RFCOMM socket or GATT) ends at the stand-in, and
 * waits for what runs on other threads while the paused main looper is idled.
 */
public class Tester {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID INDICATE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Null between stop and the next start; tests read its received lines and flags directly.
     */
    public static TesterStandIn standIn;

    /**
     * A new stand-in, bonded as a classic device named "FHP2-0001".
     */
    public static TesterStandIn start() {
        return start("FHP2-0001", BluetoothDevice.DEVICE_TYPE_CLASSIC);
    }

    /**
     * Also points the socket setting at the stand-in's TCP port on this machine.
     */
    public static TesterStandIn start(String name, int type) {
        stop();
        standIn = new TesterStandIn();
        bond(name, type);
        PreferenceManager.init(RuntimeEnvironment.getApplication());
        PreferenceManager.getInstance().setValue("socket_host", "127.0.0.1");
        try {
            PreferenceManager.getInstance().setValue("socket_port", String.valueOf(standIn.listen()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return standIn;
    }

    public static BluetoothDevice bond(String name, int type) {
        BluetoothAdapter adapter = BluetoothEngine.getBluetoothEngine().getBluetoothAdapter();
        // LE and classic use different addresses so a test can look up the GATT device by its
        // address, as SpeedTestEngineTest does with the one ending in 66.
        BluetoothDevice device = adapter.getRemoteDevice(type == BluetoothDevice.DEVICE_TYPE_LE
                ? "00:11:22:33:44:66" : "00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        if (type == BluetoothDevice.DEVICE_TYPE_LE) {
            shadowOf(device).setGattConnectionInterceptor(Tester::attachGatt);
        }
        shadowOf(adapter).setEnabled(true);
        // The bonded set is replaced by this one device, so a later bond drops the earlier device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    private static void attachGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic indicate = new BluetoothGattCharacteristic(INDICATE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // The standard writable client configuration descriptor, hung on the indicate
        // characteristic.
        indicate.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(indicate);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(indicate);
        try {
            PipedInputStream fromApp = new PipedInputStream(8192);
            ShadowTesterGatt.toTester.put(gatt, new PipedOutputStream(fromApp));
            standIn.serve(fromApp, new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    BluetoothGattCallback callback = shadow.getGattCallback();
                    for (int i = off; i < off + len; i += 20) {
                        byte[] value = new byte[Math.min(20, off + len - i)];
                        System.arraycopy(b, i, value, 0, value.length);
                        indicate.setValue(value);
                        callback.onCharacteristicChanged(gatt, indicate, value);
                    }
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Posted rather than called, so the connection is reported the next time the main looper
        // idles, after the interceptor has returned and the service is in place.
        new Handler(Looper.getMainLooper()).post(
                () -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds;
     * fails after timeoutMillis.
     */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        // Each pass advances the looper clock 10 ms and then sleeps 10 ms of real time, so posted
        // timers and real threads move at about the same pace. The condition is tried before the
        // deadline check, so a condition met in the last pass still passes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void await(BooleanSupplier condition) {
        await(condition, 5000);
    }

    /**
     * Connects the bonded tester through ServiceEngine and waits for the link.
     */
    public static void connect() {
        // Asks the service layer to connect the bonded device, then waits up to five seconds for
        // BluetoothEngine to report a link.
        ServiceEngine.getServiceEngine().sendDataToService(
                new com.dalrevex.sdk.service.serviceread.ConnectBluetoothReadMsg(null));
        await(() -> BluetoothEngine.getBluetoothEngine().getConnectStatus());
    }

    /**
     * Ends the link and the stand-in, so the next test starts from no link.
     */
    public static void stop() {
        if (BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        }
        if (standIn != null) standIn.close();
        standIn = null;
        // Runs whatever the disconnect and close posted to the main looper, so those callbacks
        // don't fire inside the next test.
        ShadowLooper.idleMainLooper();
    }
}
