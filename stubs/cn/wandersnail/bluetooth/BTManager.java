// Stand-in replacement for the cn.wandersnail.bluetooth library, written for this project.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the observers and the live classic (RFCOMM) connections. */
public class BTManager {
    private static BTManager instance;

    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    private BTManager() {
    }

    public static synchronized BTManager getInstance() {
        if (instance == null) {
            instance = new BTManager();
        }
        return instance;
    }

    public void registerObserver(EventObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * A new connection to the device (not connected yet). An older connection to the same device is
     * released first. The observer, if not null, hears this connection only, besides the registered
     * observers.
     */
    public Connection createConnection(BluetoothDevice device, EventObserver observer) {
        for (Connection c : connections) {
            if (c.getDevice().getAddress().equals(device.getAddress())) {
                c.release();
            }
        }
        Connection connection = new Connection(this, device, observer);
        connections.add(connection);
        return connection;
    }

    public void disconnectAllConnections() {
        for (Connection c : connections) {
            c.release();
        }
        connections.clear();
    }

    List<EventObserver> getObservers() {
        return observers;
    }

    void remove(Connection connection) {
        connections.remove(connection);
    }
}
