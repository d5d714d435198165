/*
 * Tests the speed-test screen and the test screen's buttons against the Tester. Once registered
 * with ServiceEngine, the handler collects every StringReply, trimmed, into lines, and press waits
 * on that list. tearDown unregisters the handler and always destroys screen, so every test sets
 * screen first. A real-time pause of 1.5 s gives late replies time to arrive before the tests
 * assert they are absent.
 */
package com.brarero.fhp2.module.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.fhp2.R;
import com.brarero.fhp2.module.test.TestActivity;
import com.brarero.fhp2.testing.Tester;
import com.brarero.fhp2.util.FileUtil;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreensTest {
    private final List<String> lines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose obj is not a StringReply are ignored. Trimming lets startsWith and
            // endsWith ignore trailing line breaks.
            if (msg.obj instanceof StringReply) lines.add(((StringReply) msg.obj).data.trim());
        }
    };
    private ActivityController<? extends Activity> screen;

    @After
    public void tearDown() {
        // There is no null check here, so each test opens its screen before anything that could
        // fail.
        screen.pause().stop().destroy();
        ServiceEngine.getServiceEngine().removeHandler(handler);
        Tester.stop();
    }

    private TextView view(int id) {
        return screen.get().findViewById(id);
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        long end = System.currentTimeMillis() + 1500;
        Tester.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void startShowsTheOutputUntilTheAverageAndStopInterrupts() {
        Tester.start();
        Tester.connect();
        screen = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        TextView output = view(R.id.speed_test_etData);
        view(R.id.speed_test_ipaddress).setText("speedtest.example.com");
        view(R.id.speed_test_bufferSize).setText("128");
        click(R.id.speed_test_start);
        // start is unclickable while a run lasts and becomes clickable again once the average line
        // arrives.
        assertFalse(view(R.id.speed_test_start).isClickable());
        Tester.await(() -> output.getText().toString().contains("AVERAGESPEED"));
        assertTrue(view(R.id.speed_test_start).isClickable());
        // 1 connection of 128 KB buffers, ten a second: 10 Mbps
        assertTrue(output.getText().toString().matches("CMD:66,INFO:0,DATA:download speedtest.example.com "
                + "threads 1 buffer 128KB\n(.*\n){5}CMD:66,INFO:0,DATA:AVERAGESPEED:10.00 Mbps MAXSPEED:11.00 Mbps\n"));
        // The second run is stopped as soon as its header line ending in "128KB" is shown. After
        // the pause, the output must end with the stopped reply and hold AVERAGESPEED only once,
        // from the first run.
        click(R.id.speed_test_start);
        Tester.await(() -> output.getText().toString().endsWith("128KB\n"));
        click(R.id.speed_test_stop);
        pause();
        String text = output.getText().toString();
        assertTrue(text.contains("人工停止测试！\n") && text.endsWith("CMD:67,INFO:0,DATA:stopped\n"));
        assertEquals(text.indexOf("AVERAGESPEED"), text.lastIndexOf("AVERAGESPEED"));
    }

    @Test
    public void addressesAreSavedRemovedPickedAndPrefilled() {
        screen = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        click(R.id.speed_test_start);
        assertEquals("地址输入栏为空！", ShadowToast.getTextOfLatestToast());
        // Six saves into a list that keeps five drop the oldest entry, h1.
        for (int i = 1; i <= 6; i++) {
            view(R.id.speed_test_ipaddress).setText("h" + i);
            click(R.id.speed_test_save);
        }
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        String config = "/sdcard/zznew/config/speed/httpconfig.txt";
        assertEquals(Arrays.asList("h2", "h3", "h4", "h5", "h6"), FileUtil.readFileByLines(config));
        click(R.id.speed_test_drop_down);
        // Item 0 is h2, the oldest kept. Remove then deletes the field's address and clears the
        // field, and a fresh screen prefills the new first line, h3.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("h2", view(R.id.speed_test_ipaddress).getText().toString());
        click(R.id.speed_test_remove);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("", view(R.id.speed_test_ipaddress).getText().toString());
        assertEquals(Arrays.asList("h3", "h4", "h5", "h6"), FileUtil.readFileByLines(config));
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        assertEquals("h3", view(R.id.speed_test_ipaddress).getText().toString());
    }

    /**
     * Clicks without idling the looper, then waits for a collected line starting with answer.
     * lines is never cleared, so an answer prefix already seen would pass at once.
     */
    private void press(int id, String answer) {
        view(id).performClick();
        Tester.await(() -> lines.stream().anyMatch(l -> l.startsWith(answer)));
    }

    @Test
    public void everyTestScreenButtonReachesTheTesterAndIsAnswered() {
        Tester.start();
        Tester.connect();
        ServiceEngine.getServiceEngine().addHandler(handler);
        screen = Robolectric.buildActivity(TestActivity.class).setup();
        view(R.id.start_speed_test).performClick();
        // start_speed_test must make the Tester record an upload carrying the account, order, city
        // and average-speed fields.
        Tester.await(() -> !Tester.standIn.speed.uploads.isEmpty());
        assertTrue(Tester.standIn.speed.uploads.get(0).contains(",ACCOUNT:test,PASSWORD:test,ORDER:87654,"
                + "INITIATIONORDER:567432,INITIATIONTIME:20190514,UP:100,CITY:湖州,MODE:1,AVERAGESPEED:20.00 Mbps"));
        press(R.id.test_dhcp, "CMD:62,INFO:0,DATA:udhcpc: sending discover");
        press(R.id.test_diss_dhcp, "CMD:63,INFO:0,DATA:stopped");
        press(R.id.test_pppoe, "CMD:64,INFO:0,DATA:pppoe.sh test test eth0");
        press(R.id.test_diss_pppoe, "CMD:65,INFO:0,DATA:stopped");
        press(R.id.test_get_deviceinfo, "CMD:13,INFO:0,MODEL:FHP2,");
        // The expected answer is url with its trailing space three times, then once trimmed, so
        // the four addresses are space-separated before " threads 4".
        String url = "http://203.0.113.10:18989/speed/pda/download?downstream=100&taskId=YOUR_TASK_ID ";
        press(R.id.start_down_speed_test, "CMD:66,INFO:0,DATA:download " + url + url + url + url.trim()
                + " threads 4 buffer 64KB");
        press(R.id.stop_down_speed_test, "CMD:67,INFO:0,DATA:stopped");
        // After stop and the pause, no END or AVERAGESPEED line may have been collected, so the
        // download was halted before it finished.
        pause();
        assertTrue(lines.stream().noneMatch(l -> l.endsWith("DATA:END") || l.contains("DATA:AVERAGESPEED")));
    }
}
