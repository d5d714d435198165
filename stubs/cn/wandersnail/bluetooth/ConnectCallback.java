// Stand-in replacement for the cn.wandersnail.bluetooth library, written for this project.
package cn.wandersnail.bluetooth;

/** Result of Connection.connect, called on the connection's background thread. */
public interface ConnectCallback {
    void onSuccess();

    void onFail(String address, Throwable throwable);
}
