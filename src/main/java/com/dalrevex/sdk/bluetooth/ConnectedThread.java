/*
 * Serves one connected Bluetooth socket. run() polls the input stream and copies each read into an
 * exact-size array. It classifies that array as text or binary: text goes through ByteManager on
 * the reading thread, while binary goes into ByteManager2 and is parsed on a single-thread
 * executor. Every parsed reply goes to the listener through readMsg. write() sends raw bytes on
 * the caller's thread. A read failure calls cancel(), ends the loop and reports disConnect.
 */
package com.dalrevex.sdk.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectedThread extends Thread {
  private final BluetoothSocket mmSocket;

  /**
   * Created lazily in run(); with one thread, ByteManager2 parse jobs run one at a time in the
   * order they were submitted.
   */
  private ExecutorService singlePool;
  private final InputStream mmInStream;
  private final OutputStream mmOutStream;
  private boolean isRead = false;

  private BluetoothEngine.ConnectBluetoothListener connectBluetoothListener;

  public ConnectedThread(BluetoothSocket socket, BluetoothEngine.ConnectBluetoothListener listener) {
    connectBluetoothListener = listener;
    mmSocket = socket;
    InputStream tmpIn = null;
    OutputStream tmpOut = null;

    // Get the input and output streams, using temp objects because
    // member streams are final
    try {
      tmpIn = socket.getInputStream();
      tmpOut = socket.getOutputStream();
    } catch (IOException e) {
      LogcatUtil.d(e);
    }

    // If fetching the streams failed, these stay null; the first available() call in run() then
    // throws, and that takes the disconnect path.
    mmInStream = tmpIn;
    mmOutStream = tmpOut;
  }

  public void run() {
    if (singlePool == null) {
      singlePool = Executors.newSingleThreadExecutor();
    }
    isRead = true;
    // One read takes in at most 2048 bytes.
    byte[] buffer = new byte[2048];
    int bytes = 0;
    while (isRead) {

      try {
        // Read from the InputStream
        if (mmInStream.available() == 0) {
          // read() is only called once available() reports waiting bytes.
          continue;
        }
        bytes = mmInStream.read(buffer);

      } catch (Exception e) {
        e.printStackTrace();
        cancel();
        LogcatUtil.d( "断开连接");
        isRead = false;
        if (connectBluetoothListener != null) {
          connectBluetoothListener.disConnect();
        }
        // Nothing was read: the loop ends here, so old data is not parsed again.
        continue;
      }

      // The copy holds only the bytes from this read, not stale data from earlier reads.
      byte[] readBuf = new byte[bytes];
      System.arraycopy(buffer, 0, readBuf, 0, readBuf.length);
      // A read counts as text if it contains "CMD" or "MCU", or if StringUtils.isHexData rejects
      // it and it is longer than 6 bytes; anything else is handled as binary.
      String text = StringUtils.bytesToString(readBuf);

      //判断是字符串还是数字
      boolean isString = text.contains("CMD") || text.contains("MCU") || (!StringUtils.isHexData(readBuf) && readBuf.length > 6);
      //表示包含String数据
      if (isString) {
        LogcatUtil.d("----------------------------String-----------------------读取数据\n size："
                + bytes + " " + StringUtils.bytesToString(readBuf));
        // Parsing once before adding new data hands out a reply left buffered from an earlier
        // read; the parse after putData takes one more, so each read yields at most two text
        // replies.
        IReply iReply = ByteManager.getByteManager().paseData();
        if (iReply != null && connectBluetoothListener != null) {
          connectBluetoothListener.readMsg(iReply);
        }
        ByteManager.getByteManager().putData(readBuf);
        iReply = ByteManager.getByteManager().paseData();
        if (iReply != null && connectBluetoothListener != null) {
          connectBluetoothListener.readMsg(iReply);
        }
      } else {/*表示包含byte[]数据*/
        // The queued job drains ByteManager2 until paseData returns null, so one read can yield
        // several binary replies.
        ByteManager2.getByteManager().putData(readBuf);
        //将数据发送到线程池中去
        singlePool.execute(new Runnable() {
          @Override
          public void run() {
            while (true) {
              BlueReplyBase blueReplyBase = ByteManager2.getByteManager().paseData();
              if (blueReplyBase == null) {
                break;
              } else {
                if (connectBluetoothListener != null) {
                  connectBluetoothListener.readMsg(blueReplyBase);
                }
              }
            }

          }

        });

      }
    }
  }


  /* Send data to the remote device */
  public void write(byte[] bytes) {
    try {
      // A failed write reports disConnect but leaves the socket and the read loop alone.
      mmOutStream.write(bytes);
    } catch (IOException e) {
      LogcatUtil.d( "断开连接");
      if (connectBluetoothListener != null) {
        connectBluetoothListener.disConnect();
      }
    }

  }

  /* Stop reading and close the socket */
  public void cancel() {
    // shutdown() lets parse jobs that are already queued finish but refuses new ones; closing the
    // socket makes a pending read throw.
    isRead = false;
    if (singlePool != null) {
      singlePool.shutdown();
    }
    try {
      mmSocket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
