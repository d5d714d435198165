/*
 * Drives DeviceVersionActivity button by button against the Tester's DeviceAnswers and checks both
 * sides: the screen text after each click, and the DeviceAnswers field that the click changed.
 * Every step waits through Tester.await for the reply, so the steps run strictly in order: read
 * info, buzzer on then off, reset, reboot, power-off, and last a start with no link left. tearDown
 * destroys the screen before stopping the Tester.
 */
package com.brarero.fhp2.module.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.brarero.fhp2.R;
import com.brarero.fhp2.testing.Tester;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.tester.DeviceAnswers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceVersionActivityTest {
    private ActivityController<DeviceVersionActivity> screen;

    @After
    public void tearDown() {
        // screen is still null if a test fails before setup; the guard stops a
        // NullPointerException from hiding that failure, and Tester.stop still runs.
        if (screen != null) screen.pause().stop().destroy();
        Tester.stop();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
    }

    /**
     * Reads the link state straight from the BluetoothEngine singleton; after power-off it must
     * report false.
     */
    private static boolean linked() {
        return BluetoothEngine.getBluetoothEngine().getConnectStatus();
    }

    @Test
    public void buttonsDriveTheTester() {
        DeviceAnswers device = Tester.start().device;
        Tester.connect();
        screen = Robolectric.buildActivity(DeviceVersionActivity.class).setup();

        click(R.id.bt_start);
        Tester.await(() -> text(R.id.tv_name).length() > 0);
        assertEquals("Device Model:FHP2\nSoftWare Version:1.0.3", text(R.id.tv_name));

        click(R.id.bt_buzzer);
        // Once the device answers, the button label flips to the opposite action, so each label
        // wait is paired with a check of device.buzzer.
        Tester.await(() -> text(R.id.bt_buzzer).equals("关闭蜂鸣器"));
        assertTrue(device.buzzer);
        click(R.id.bt_buzzer);
        Tester.await(() -> text(R.id.bt_buzzer).equals("打开蜂鸣器"));
        assertFalse(device.buzzer);

        // level starts at 2 and the toast record is cleared, so only this reset can produce both
        // the success toast and level 1.
        device.level = 2;
        ShadowToast.reset();
        click(R.id.bt_reset);
        Tester.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()) && device.level == 1);

        click(R.id.bt_reboot);
        Tester.await(() -> device.reboots == 1);
        click(R.id.bt_close);
        Tester.await(() -> device.poweredOff && !linked());

        // no link: the alert, and no progress dialog left
        click(R.id.bt_start);
        // The latest dialog must be one that is not a ProgressDialog. Every shown dialog is then
        // scanned, so a progress dialog opened for the failed request cannot still be showing
        // behind the alert.
        Tester.await(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("蓝牙未连接", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
