/*
 * Shows the order of SDK calls from an Activity. It registers the Brarero connection listener,
 * connects without naming a device, and registers the mode-switch listener. It then writes a full
 * LoIdInfo through LoidSettingOperation and sends a LoID set and an SN set through a new
 * CatOperation. Every callback body is empty.
 */
package com.dalrevex.sdk;

import android.app.Activity;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;

public class Test extends Activity {
    private static final String TAG = "Test";

    public void test() {
        // The listener is set before connectBluetooth so the connection result has a receiver.
        Brarero.getInstance().setConnectBluetoothListener(new Brarero.ConnectBluetoothListener() {
            @Override
            public void connectSuccess() {

            }

            @Override
            public void connectFail() {

            }

            @Override
            public void disConnect() {

            }
        });
        //连接蓝牙，传null不指定设备
        Brarero.getInstance().connectBluetooth(null);

        Brarero.getInstance().setSwitchModeListener(new Brarero.SwitchModeListener() {
            @Override
            public void switchResult(boolean success) {

            }

            @Override
            public void bluetoothDisconnect() {

            }
        });

        //修改Loid以及密码
        LoidSettingOperation loidSettingOperation = new LoidSettingOperation();
        loidSettingOperation.setSetLoidListener(new LoidSettingOperation.LoidSetListener() {
            @Override
            public void setResult(boolean success) {

            }
        });
        LoIdInfo loIdInfo = new LoIdInfo();
        loIdInfo.setLoId("");
        loIdInfo.setPassword("");
        loIdInfo.setOnuSn("");
        loIdInfo.setSnPwd("");
        loidSettingOperation.setLoid(loIdInfo);
        loidSettingOperation.close();

        //cat操作
        CatOperation catOperation = new CatOperation();
        //设置Loid，此方法只能设置Loid
        catOperation.setLoid("", new CatOperation.SetLoidListener() {
            @Override
            public void setLoidResult(boolean success) {

            }

            @Override
            public void bluetoothDisconnect() {

            }
        });
        // CatOperation gives the first SetLoIdInfoReply handled after both calls to both listeners
        // and then clears them, so these two requests can share one reported result.
        catOperation.setSN("", "",new CatOperation.SetSNListener() {
            @Override
            public void setSNListener(boolean success) {

            }

            @Override
            public void bluetoothDisconnect() {

            }
        });
    }
}
