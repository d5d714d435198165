/*
 * Runs a device screen whose buttons each drive one shared DeviceOperation: reading the model and
 * software version, a software reset, toggling the buzzer, closing the device and rebooting it.
 * The operation is created in initView and released in onDestroy. The version and reset handlers
 * show a progress dialog, register a listener and then send the request. Their listener hides the
 * dialog on a result, a failure or a Bluetooth disconnect. The buzzer handler keeps a local on/off
 * flag that changes only after a successful reply.
 */
package com.brarero.fhp2.module.device;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.operation.DeviceOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class DeviceVersionActivity extends BaseActivity {
    /**
     * Created once in initView and used by every click handler, so no button works before onCreate
     * has run; closed in onDestroy.
     */
    DeviceOperation deviceOperation;
    TextView tvText;
    Button btBuzzer;
    /**
     * Passed unchanged to setBuzzer and flipped only after a reply containing "OK", so it and the
     * button label change together.
     */
    boolean isOpenBuzzer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_version);
        initView();
        initListener();
    }

    private void initView() {
        deviceOperation = new DeviceOperation();
        tvText = findViewById(R.id.tv_name);
        btBuzzer = findViewById(R.id.bt_buzzer);
    }

    private void initListener() {
        findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick already runs on the UI thread, and Activity.runOnUiThread runs the
                // action at once in that case, so the dialog appears before the request is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(getString(R.string.version_reading));
                    }
                });
                // The listener is registered before getDeviceVersion is called, so a quick reply
                // still has a receiver; each click replaces the previous listener.
                deviceOperation.setDeviceVersionListener(new DeviceOperation.GetDeviceVersionListener() {
                    @Override
                    public void getDeviceVersion(String mode, String swVersion) {
                        // For mode "M1" and swVersion "2.0" the view shows two lines: "Device
                        // Model:M1" and "SoftWare Version:2.0".
                        tvText.setText("Device Model:" + mode + "\n" + "SoftWare Version:" + swVersion);
                        dissProgressDialog();
                    }


                    @Override
                    public void onFail() {
                        dissProgressDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.version_fail));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissProgressDialog();
                        // A disconnect replaces the progress dialog with an alert instead of a
                        // toast.
                        showAlertDialog(getString(R.string.bluetooth_not_connect));
                    }
                });
                deviceOperation.getDeviceVersion();
            }
        });

        findViewById(R.id.bt_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getString(R.string.onu_setting_wait));
                // Same order as the version read: dialog first, then the listener, then the
                // request, so the dialog is showing before any result can dismiss it.
                deviceOperation.setSoftwareResetListener(new DeviceOperation.SoftwareResetListener() {
                    @Override
                    public void onReslut(boolean result) {
                        if (result) {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        } else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }
                        // The dialog is dismissed after the toast in both branches, so the result
                        // is shown whatever it is.
                        dissProgressDialog();
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissProgressDialog();
                        showAlertDialog(getString(R.string.bluetooth_not_connect));
                    }
                });
                deviceOperation.softwareReset();
            }
        });


        findViewById(R.id.bt_buzzer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current flag, not its inverse. Starting from false, an "OK" reply sets
                // the flag to true and relabels the button with the close-buzzer text; the next
                // click sends true.
                deviceOperation.setBuzzer(isOpenBuzzer, new DeviceOperation.OpenBuzzerListener() {
                    @Override
                    public void onResult(String result) {
                        // Any reply containing "OK" anywhere counts as success; every other reply
                        // leaves the flag and the label unchanged.
                        if (result.contains("OK")) {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                            if (isOpenBuzzer) {
                                isOpenBuzzer = false;
                                btBuzzer.setText(R.string.power_open_buzzer);
                            } else {
                                isOpenBuzzer = true;
                                btBuzzer.setText(R.string.power_close_buzzer);
                            }
                        } else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }
                });
            }
        });

        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and reboot give no on-screen feedback; their replies go only to the log.
                deviceOperation.closeDevice(new DeviceOperation.SetDeviceListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }
                });
            }
        });
        findViewById(R.id.bt_reboot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceOperation.rebootDevice(new DeviceOperation.SetDeviceListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared operation when the screen goes away; any request still pending has
        // its listener tied to this finished Activity.
        deviceOperation.close();
    }

    /**
     * Inflates a menu resource into the action bar; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }
}
