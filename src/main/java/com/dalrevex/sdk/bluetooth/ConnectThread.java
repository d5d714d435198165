/*
 * Opens an RFCOMM client socket to a Bluetooth device and, once it connects, hands the socket to a
 * ConnectedThread that does the reading and writing. The constructor creates the socket, and run()
 * then blocks in connect(). Success, failure and the start of the read thread are all reported
 * through the shared ConnectBluetoothListener. The write methods do nothing until run() has
 * connected and created connectedThread; they cut a signal's text into 20-byte chunks. close()
 * releases both the socket and the read thread.
 */
package com.dalrevex.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;
import com.dalrevex.sdk.service.signal.cmd.BaseSignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ConnectThread extends Thread {
    private  BluetoothDevice device;
    /**
     * Null when socket creation failed or after close(); run() and isConnected() test it for that
     * reason.
     */
    private   BluetoothSocket mmSocket;
    /**
     * Only set after a successful connect, so it stays null when the connection failed.
     */
    private ConnectedThread connectedThread;
    private BluetoothEngine.ConnectBluetoothListener  connectBluetoothListener;

    private BluetoothAdapter mBluetoothAdapter;

    public ConnectThread(BluetoothDevice device,BluetoothAdapter bluetoothAdapter,BluetoothEngine.ConnectBluetoothListener  listener){
        this.mBluetoothAdapter=bluetoothAdapter;
        this.connectBluetoothListener=listener;
        // Service record UUID passed to createRfcommSocketToServiceRecord, which uses it to find
        // the RFCOMM channel on the remote device.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        try {
            mmSocket = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {

            LogcatUtil.d( e);
            listener.connectFail();
            // mmSocket stays null here, so a later run() ends at once: the failure is told here.
            return;
        }
        // The device is only kept when socket creation succeeded.
        this.device=device;
    }


    @Override
    public void run() {
        if (mmSocket == null) {
            return;
        }
        // Discovery is cancelled first because an ongoing discovery scan slows a connection
        // attempt down.
        if(mBluetoothAdapter.isDiscovering()){//如果正在搜索设备，则取消本次搜索
            mBluetoothAdapter.cancelDiscovery();
        }
        //打开socket
        try {
            //这是一个阻塞操作。直到成功或者抛异常
            mmSocket.connect();
        } catch (IOException connectException) {
            LogcatUtil.d( connectException);
            connectException.printStackTrace();
            connectBluetoothListener.connectFail();
            // close() nulls mmSocket, so isConnected() reports false after a failed attempt.
            close();
            return;
        } catch (NullPointerException connectException) {
            LogcatUtil.d( connectException);
            connectBluetoothListener.connectFail();
            close();
            return;
        }
        // mmSocket can only be null here if close() ran on another thread while connect() was
        // blocking.
        if(mmSocket==null){
            connectBluetoothListener.connectFail();
        }
        else {
            //管理连接
            LogcatUtil.d("连接成功");
            connectBluetoothListener.connectSuccess();
            // The read thread gets the same listener, so read replies and disconnects reach the
            // same receiver as connect results.
            connectedThread = new ConnectedThread(mmSocket, connectBluetoothListener);
            connectedThread.start();
        }
    }

    public boolean isConnected(){
        if(mmSocket!=null){
            return mmSocket.isConnected();
        }
        return false;
    }


    /* Closes the socket and stops the read thread */
    public void close() {
        // Closing the socket also makes a read that is blocked in the ConnectedThread fail.
        if(mmSocket!=null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(connectedThread!=null){
            connectedThread.cancel();
        }
        // Once these are null, a later run() returns at once and isConnected() returns false.
        device=null;
        mmSocket=null;

    }


    /**
     * 写入信令，超过20字节时分包发送
     * @param baseSignal 要发送的信令
     */
    public void write(BlueBaseSignal baseSignal){
        // A write made before the connection exists is dropped without notice.
        if(connectedThread!=null){
            LogcatUtil.d(baseSignal.getSignalValue());
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] buffer =baseSignal.getSignalValue().getBytes();
            LogcatUtil.d(buffer.length);

            Object[] res;
            // Example: a 45-byte signal goes out as chunks of 20, 20 and 5 bytes, each followed by
            // a 20 ms pause, while a signal of exactly 20 bytes goes out in one write.
            if(buffer.length>20){
                res = splitAry(buffer, 20);
                for (Object re : res) {
                    byte[] buff= (byte[]) re;
                    connectedThread.write(buff);
                    try {
                        // If the pause is interrupted, the interrupt is only logged and the next
                        // chunk is still sent.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                connectedThread.write(buffer);
            }

        }
    }




    /**
     * 写入信令，超过20字节时分包发送
     * @param baseSignal 要发送的信令
     */
    public void write(BaseSignal baseSignal){
        // Same chunking as the BlueBaseSignal overload, for command signals.
        if(connectedThread!=null){
            LogcatUtil.d(baseSignal.getSignalValue());
            byte[] buffer =baseSignal.getSignalValue().getBytes();
            LogcatUtil.d(buffer.length);

            Object[] res;
            if(buffer.length>20){
                res = splitAry(buffer, 20);
                for (Object re : res) {
                    byte[] buff= (byte[]) re;
                    connectedThread.write(buff);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                connectedThread.write(buffer);
            }
        }
    }

    /*** 根据给定的大小 截取 数组
     * @param ary
     *            具体的数值
     * @param subSize
     *            截取大小
     * @return 返回的多个数组
     */
    private static Object[] splitAry(byte[] ary, int subSize) {
        // This is ceiling division: 45 bytes with subSize 20 gives 2 + 1 = 3 chunks, 40 bytes
        // gives 2, and an empty array gives 0 and so an empty result.
        int count = ary.length % subSize == 0 ? ary.length / subSize : ary.length
                / subSize + 1;

        List<List<Byte>> subAryList = new ArrayList<List<Byte>>();

        for (int i = 0; i < count; i++) {
            int index = i * subSize;
            List<Byte> list = new ArrayList<Byte>();
            int j = 0;
            // The last chunk stops at the end of the array, so it can be shorter than subSize.
            while (j < subSize && index < ary.length) {
                list.add(ary[index++]);
                j++;
            }
            subAryList.add(list);
        }

        // Each element is unboxed into its own byte[], which is why callers can cast every
        // returned Object to byte[].
        Object[] subAry = new Object[subAryList.size()];

        for (int i = 0; i < subAryList.size(); i++) {
            List<Byte> subList = subAryList.get(i);
            byte[] subAryItem = new byte[subList.size()];
            for (int j = 0; j < subList.size(); j++) {
                subAryItem[j] = subList.get(j).byteValue();
            }
            subAry[i] = subAryItem;
        }
        return subAry;
    }


}
