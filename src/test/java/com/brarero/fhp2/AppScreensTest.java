/*
 * Robolectric tests of the app's screens. The first test opens and closes every activity declared
 * in the manifest. The second starts the launcher, waits until its status shows 已连接, and checks
 * that each button starts the matching screen. Tester.stop runs in tearDown, so it happens even
 * when an assertion fails.
 */
package com.brarero.fhp2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brarero.fhp2.module.device.DeviceVersionActivity;
import com.brarero.fhp2.module.getversion.SystemInformationActivity;
import com.brarero.fhp2.module.lantest.LanTestActivity;
import com.brarero.fhp2.module.otdr.OTDRDetails1Activity;
import com.brarero.fhp2.module.otdr.OTDRDetailsActivity;
import com.brarero.fhp2.module.otdr.OTDREndActivity;
import com.brarero.fhp2.module.speedtest.SpeedTestActivity;
import com.brarero.fhp2.module.test.TestActivity;
import com.brarero.fhp2.testing.Tester;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @After
    public void tearDown() {
        Tester.stop();
    }

    @Test
    public void everyDeclaredActivityOpensAndCloses() throws Exception {
        Tester.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The count pins the manifest: adding or removing an activity fails here until this number
        // is changed.
        assertEquals(13, activities.length);
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
            // setup runs create, start and resume, so with the calls after it each screen goes
            // through its whole lifecycle.
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
    }

    @Test
    public void launcherConnectsTheTesterAndOpensEachScreen() {
        Tester.start();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        TextView status = launcher.get().findViewById(R.id.tv_status);
        // The buttons are pressed only after the status text reads 已连接, which Tester.await waits
        // for.
        Tester.await(() -> "已连接".equals(status.getText().toString()));

        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i.
        int[] buttons = {R.id.btn_lan_test, R.id.btn_speed_test, R.id.btn_test, R.id.btn_otdr_detail,
                R.id.btn_otdr_detail1, R.id.btn_otdr_end, R.id.btn_device, R.id.btn_system_info};
        Class<?>[] screens = {LanTestActivity.class, SpeedTestActivity.class, TestActivity.class,
                OTDRDetailsActivity.class, OTDRDetails1Activity.class, OTDREndActivity.class,
                DeviceVersionActivity.class, SystemInformationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            launcher.get().findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the shadow's queue, so each click is
            // checked against its own intent alone.
            Intent next = shadowOf(launcher.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        launcher.pause().stop().destroy();
    }
}
