// Stand-in replacement for the com.clj.fastble library, written for this project.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * BLE links over BluetoothGatt, one per MAC address. Connection events go to the main looper;
 * writes run on one long-lived thread ("fastble-write"); indications are handed on in the GATT
 * callback's own thread.
 */
public class BleManager {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * These limits are fixed here. FastBle starts from the same values (20-byte packets, 10 s to
     * connect, 5 s per operation), but its setSplitWriteNum, setConnectOverTime and
     * setOperateTimeout can change them.
     */
    private static final int PACKET_SIZE = 20;
    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final long WRITE_TIMEOUT_MS = 5000;

    private static BleManager instance;

    private Context context;
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "fastble-write");
        t.setDaemon(true);
        return t;
    });

    private BleManager() {
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        context = application;
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Whether Bluetooth is switched on is not checked here, and nothing is returned. FastBle's
     * connect reports onConnectFail at once when Bluetooth is off, and it returns the
     * BluetoothGatt.
     */
    public void connect(String mac, BleGattCallback callback) {
        postMain(callback::onStartConnect);
        BluetoothDevice device;
        try {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        } catch (RuntimeException e) {
            postMain(() -> callback.onConnectFail(null, new BleException(BleException.ERROR_CODE_OTHER, e.toString())));
            return;
        }
        BleDevice bleDevice = new BleDevice(device);
        if (context == null) {
            postMain(() -> callback.onConnectFail(bleDevice,
                    new BleException(BleException.ERROR_CODE_OTHER, "BleManager.init was not called")));
            return;
        }
        Link old = links.get(mac);
        if (old != null) {
            old.finish(true, 0, "replaced by a new connection");
        }
        Link link = new Link(bleDevice, callback);
        links.put(mac, link);
        BluetoothGatt gatt = Build.VERSION.SDK_INT >= 23
                ? device.connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(context, false, link);
        if (link.gatt == null) {
            link.gatt = gatt;
        }
        if (gatt == null) {
            link.finish(false, BluetoothGatt.GATT_FAILURE, "connectGatt failed");
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!link.connected) {
                link.finish(false, BluetoothGatt.GATT_FAILURE, "connect timed out");
            }
        }, CONNECT_TIMEOUT_MS);
    }

    /**
     * Here this is true only from a successful service discovery until finish. FastBle instead
     * asks BluetoothManager for the device's GATT connection state.
     */
    public boolean isConnected(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected;
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            link.active = true;
            link.finish(true, 0, "disconnected");
        }
    }

    private BluetoothGattCharacteristic find(Link link, String serviceUuid, String uuid) {
        BluetoothGattService service = link.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    /**
     * Sends data on the write thread: in packets of 20 bytes when split, each after the previous
     * write's onCharacteristicWrite when sendNextWhenLastSuccess, with the given pause between two.
     */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, BleWriteCallback callback) {
        // A null callback is accepted here, and any failure is then dropped. Results reach the
        // callback on the write thread. FastBle throws IllegalArgumentException for a null
        // callback and posts write results to the main thread.
        writer.execute(() -> {
            String error;
            try {
                error = doWrite(bleDevice, serviceUuid, writeUuid, data, split, sendNextWhenLastSuccess,
                        intervalBetweenTwoPackage, callback);
            } catch (RuntimeException e) {
                error = e.toString();
            } catch (InterruptedException e) {
                error = "interrupted";
            }
            if (error != null && callback != null) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, error));
            }
        });
    }

    private String doWrite(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, boolean split,
                           boolean waitEach, long interval, BleWriteCallback callback) throws InterruptedException {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        if (link == null || !link.connected) {
            return "device not connected";
        }
        BluetoothGattCharacteristic ch = find(link, serviceUuid, writeUuid);
        if (ch == null) {
            return "characteristic " + writeUuid + " not found";
        }
        if (data == null || data.length == 0) {
            return "no data";
        }
        int size = split ? PACKET_SIZE : data.length;
        int total = (data.length + size - 1) / size;
        for (int i = 0; i < total; i++) {
            byte[] packet = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
            CountDownLatch latch = new CountDownLatch(1);
            link.writeStatus = BluetoothGatt.GATT_SUCCESS;
            link.writeLatch = latch;
            ch.setValue(packet);
            boolean ok = link.gatt.writeCharacteristic(ch);
            if (ok && waitEach) {
                ok = latch.await(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        && link.writeStatus == BluetoothGatt.GATT_SUCCESS;
            }
            link.writeLatch = null;
            if (!ok) {
                return "write of packet " + (i + 1) + "/" + total + " failed";
            }
            if (callback != null) {
                callback.onWriteSuccess(i + 1, total, packet);
            }
            if (i + 1 < total && interval > 0) {
                Thread.sleep(interval);
            }
        }
        return null;
    }

    /** Enables indications of one characteristic and hands each indicated value to the callback. */
    public void indicate(BleDevice bleDevice, String serviceUuid, String indicateUuid, BleIndicateCallback callback) {
        // No timeout guards the descriptor write here, and indicated values stay on the GATT
        // thread. FastBle reports onIndicateFailure with a timeout when onDescriptorWrite does not
        // arrive within its operate time, and it posts indicated values to the main thread.
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        BluetoothGattCharacteristic ch = link == null || !link.connected ? null : find(link, serviceUuid, indicateUuid);
        if (ch == null) {
            callback.onIndicateFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "not connected or characteristic " + indicateUuid + " not found"));
            return;
        }
        link.indicates.put(ch.getUuid(), callback);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
        boolean ok = link.gatt.setCharacteristicNotification(ch, true) && descriptor != null;
        if (ok) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            ok = link.gatt.writeDescriptor(descriptor);
        }
        if (!ok) {
            link.indicates.remove(ch.getUuid(), callback);
            callback.onIndicateFailure(new BleException(BleException.ERROR_CODE_GATT, "enabling indications failed"));
        }
    }

    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleIndicateCallback> indicates = new ConcurrentHashMap<>();
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        volatile boolean active;
        volatile CountDownLatch writeLatch;
        volatile int writeStatus;
        private boolean done;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            gatt = g;
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!g.discoverServices()) {
                    finish(false, status, "service discovery failed to start");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                finish(active, status, "connection failed, status " + status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                finish(false, status, "service discovery failed, status " + status);
                return;
            }
            synchronized (this) {
                if (done || connected) {
                    return;
                }
                connected = true;
            }
            postMain(() -> callback.onConnectSuccess(device, g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            writeStatus = status;
            CountDownLatch latch = writeLatch;
            if (latch != null) {
                latch.countDown();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(ch.getUuid(), ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(ch.getUuid(), value);
        }

        private void changed(UUID uuid, byte[] value) {
            BleIndicateCallback cb = indicates.get(uuid);
            if (cb != null && value != null) {
                cb.onCharacteristicChanged(value);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (!CCCD.equals(descriptor.getUuid()) || descriptor.getCharacteristic() == null) {
                return;
            }
            UUID uuid = descriptor.getCharacteristic().getUuid();
            BleIndicateCallback cb = indicates.get(uuid);
            if (cb == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                cb.onIndicateSuccess();
            } else {
                indicates.remove(uuid, cb);
                cb.onIndicateFailure(new BleException(BleException.ERROR_CODE_GATT, "descriptor write status " + status));
            }
        }

        /** Ends the link once: closes the GATT and reports a drop, or a failed connect. */
        void finish(boolean isActive, int status, String why) {
            boolean wasConnected;
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
                wasConnected = connected;
                connected = false;
            }
            links.remove(device.getMac(), this);
            CountDownLatch latch = writeLatch;
            if (latch != null) {
                writeStatus = BluetoothGatt.GATT_FAILURE;
                latch.countDown();
            }
            BluetoothGatt g = gatt;
            if (g != null) {
                g.disconnect();
                g.close();
            }
            if (wasConnected) {
                postMain(() -> callback.onDisConnected(isActive, device, g, status));
            } else {
                postMain(() -> callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_OTHER, why)));
            }
        }
    }
}
