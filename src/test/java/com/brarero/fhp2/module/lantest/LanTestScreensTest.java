/*
 * Exercises the four LAN test screens under Robolectric: the grid that launches them, ping and
 * traceroute against the Tester, and the route and ifconfig text. The Tester's
 * Tester.standIn.received records the commands the screens sent, and saved addresses live in line
 * files under /sdcard/zznew/config. click idles the main looper after each click, so toasts,
 * dialogs and enabled state are settled before the next assertion; output from the device is
 * awaited instead. tearDown closes whichever screen open stored last.
 */
package com.brarero.fhp2.module.lantest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.fhp2.R;
import com.brarero.fhp2.util.FileUtil;
import com.brarero.fhp2.testing.Tester;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LanTestScreensTest {
    /**
     * The screens read saved addresses from these files; the tests seed them with
     * FileUtil.writeFile before opening a screen, and the first line then prefills the address
     * field.
     */
    private static final String PING_CONFIG = "/sdcard/zznew/config/pingtest/config.txt";
    private static final String TRACE_CONFIG = "/sdcard/zznew/config/traceroutetest/config.txt";
    /**
     * Holds only the latest controller, so a test that opens a second screen must destroy the
     * first one itself.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Tester.stop();
    }

    /**
     * setup runs the activity through create, start and resume; the controller is kept for
     * tearDown.
     */
    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screen = controller;
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits on wall-clock time through Tester.await rather than the looper's clock, so background
     * work gets real time. For example, pause(1000) gives a stray hop line a full second to
     * appear.
     */
    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        Tester.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void gridShowsTheFourTestsAndOpensEach() {
        LanTestActivity grid = open(LanTestActivity.class);
        GridView view = grid.findViewById(R.id.lan_grid);
        // names and screens are parallel arrays in grid order: item i must show names[i] and start
        // screens[i].
        String[] names = {"Ping测试", "Route测试", "TraceRoute", "Ifconfig"};
        Class<?>[] screens = {PingTestActivity.class, RouteTestActivity.class,
                TracerouteTestActivity.class, IfconfigTestActivity.class};
        assertEquals(4, view.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View item = view.getAdapter().getView(i, null, view);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.tv_item)).getText().toString());
            // The started Intent is recorded on the activity's shadow, and getNextStartedActivity
            // consumes it, so each pass reads only its own launch.
            view.performItemClick(item, i, i);
            assertEquals(screens[i].getName(),
                    shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pingShowsTheOutputStopsAndRejectsABadAddress() {
        Tester.start();
        Tester.connect();
        PingTestActivity ping = open(PingTestActivity.class);
        EditText ip = ping.findViewById(R.id.et_ip);
        View start = ping.findViewById(R.id.start);
        // An address with a space and "!" is refused with a toast before anything is sent, and
        // start stays enabled.
        ip.setText("no host!");
        click(ping, R.id.start);
        assertEquals("请输入正确的地址", ShadowToast.getTextOfLatestToast());
        assertTrue(start.isEnabled());

        ((EditText) ping.findViewById(R.id.et_data)).setText("old");
        // The surrounding spaces must be trimmed: both the output and the received CMD:27 command
        // carry "example.com" bare.
        ip.setText(" example.com ");
        click(ping, R.id.start);
        assertFalse(start.isEnabled());
        Tester.await(() -> text(ping, R.id.et_data).contains("5 packets transmitted"));
        String out = text(ping, R.id.et_data);
        // matches needs the whole text: the header with a 10.x address, five replies whose "from"
        // back-references group 1, a blank line, the statistics header, one line, and the
        // round-trip line. The first argument prints the output on failure.
        assertTrue(out, out.matches("PING example\\.com \\((10\\.[0-9.]+)\\): 56 data bytes\n"
                + "(64 bytes from \\1: seq=[0-4] ttl=\\d+ time=[0-9.]+ ms\n){5}\n"
                + "--- example\\.com ping statistics ---\n.*\nround-trip .*\n"));
        assertTrue(Tester.standIn.received.contains("CMD:27,ADDRESS:example.com"));

        // Stop re-enables start at once, which is checked right after click idles the looper.
        click(ping, R.id.stop);
        assertTrue(start.isEnabled());
        ip.setText("127.0.0.1");
        click(ping, R.id.start);
        // Stop is pressed after the first reply, so the statistics still print but seq=4 never
        // does, showing that the run was cut short.
        Tester.await(() -> text(ping, R.id.et_data).contains("seq=0"));
        click(ping, R.id.stop);
        Tester.await(() -> text(ping, R.id.et_data).contains("packets transmitted"));
        out = text(ping, R.id.et_data);
        assertTrue(out.startsWith("PING 127.0.0.1 (127.0.0.1)"));
        assertFalse(out.contains("seq=4"));
        assertTrue(start.isEnabled());
    }

    @Test
    public void pingSavesDeletesAndListsAddresses() {
        // Two seeded lines plus four saves would make six, but the file ends with five and
        // f.example.com at index 4, so the oldest line, a.example.com, is dropped.
        FileUtil.writeFile(PING_CONFIG, Arrays.asList("a.example.com", "b.example.com"));
        PingTestActivity ping = open(PingTestActivity.class);
        EditText ip = ping.findViewById(R.id.et_ip);
        assertEquals("a.example.com", ip.getText().toString());

        for (String address : new String[]{"c.example.com", "d.example.com", "e.example.com", "f.example.com"}) {
            ip.setText(address);
            click(ping, R.id.custom);
        }
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(5, FileUtil.readFileByLines(PING_CONFIG).size());
        assertEquals("f.example.com", FileUtil.readFileByLines(PING_CONFIG).get(4));
        ip.setText("bad address");
        click(ping, R.id.custom);
        // The save path's refusal text ends in "！", unlike the start path's toast above.
        assertEquals("请输入正确的地址！", ShadowToast.getTextOfLatestToast());

        ip.setText("b.example.com");
        click(ping, R.id.detel);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // Deleting removes only the matching line, keeps the order of the rest, and clears the
        // field.
        assertEquals(Arrays.asList("c.example.com", "d.example.com", "e.example.com", "f.example.com"),
                FileUtil.readFileByLines(PING_CONFIG));
        assertEquals("", ip.getText().toString());

        click(ping, R.id.img_drop_down_ping);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // The drop-down lists the file's four lines in order, so item 1 fills in d.example.com.
        assertEquals(4, list.getListView().getCount());
        shadowOf(list.getListView()).performItemClick(1);
        assertEquals("d.example.com", ip.getText().toString());
    }

    @Test
    public void tracerouteShowsTheOutputStopsAndRejectsABadAddress() {
        Tester.start();
        Tester.connect();
        TracerouteTestActivity trace = open(TracerouteTestActivity.class);
        EditText host = trace.findViewById(R.id.traceroute_ipaddress);
        View start = trace.findViewById(R.id.start);
        // A field of only spaces counts as empty and gets a toast. An unparseable host is instead
        // reported in the output text, followed by two newlines.
        host.setText("  ");
        click(trace, R.id.start);
        assertEquals("地址输入栏为空！", ShadowToast.getTextOfLatestToast());
        host.setText("no host!");
        click(trace, R.id.start);
        assertEquals("traceroute: unknown host no host!\n\n", text(trace, R.id.et_cmd_return));

        host.setText("example.com");
        click(trace, R.id.start);
        assertFalse(start.isEnabled());
        Tester.await(() -> text(trace, R.id.et_cmd_return).startsWith("traceroute to example.com ("));
        // (?s) lets . span lines, so the whole text is replaced by the first parenthesised group
        // of the header, the resolved target address. The next wait ends only when a hop line
        // names that address.
        String target = text(trace, R.id.et_cmd_return).replaceAll("(?s)^[^(]*\\(([^)]*)\\).*", "$1");
        Tester.await(() -> text(trace, R.id.et_cmd_return).contains("  " + target + "  "));
        String out = text(trace, R.id.et_cmd_return);
        // The header must be followed by two or more hop lines, each with a one-digit hop number,
        // an address and three times in ms.
        assertTrue(out, out.matches("traceroute to example\\.com \\([0-9.]+\\), 30 hops max, 38 byte packets\n"
                + "( \\d  [0-9.]+(  [0-9.]+ ms){3}\n){2,}"));
        assertTrue(Tester.standIn.received.contains("CMD:49,ADDRESS:example.com"));

        click(trace, R.id.stop);
        assertTrue(start.isEnabled());
        click(trace, R.id.start);
        // The second run is stopped right after hop 1 appears. The output must end with the
        // manual-stop line, and a second of real time later no hop 2 may have arrived, so stopping
        // halts the trace itself.
        Tester.await(() -> text(trace, R.id.et_cmd_return).contains(" 1  "));
        click(trace, R.id.stop);
        assertTrue(text(trace, R.id.et_cmd_return).endsWith("人工停止测试！\n"));
        pause(1000);
        assertFalse(text(trace, R.id.et_cmd_return).contains(" 2  "));
    }

    @Test
    public void tracerouteSavesDeletesAndListsAddresses() {
        // Seeded with one line: save appends the field's address, remove deletes the matching
        // line, and picking item 0 fills the field with the sole remaining entry.
        FileUtil.writeFile(TRACE_CONFIG, Arrays.asList("a.example.com"));
        TracerouteTestActivity trace = open(TracerouteTestActivity.class);
        EditText host = trace.findViewById(R.id.traceroute_ipaddress);
        assertEquals("a.example.com", host.getText().toString());
        host.setText("b.example.com");
        click(trace, R.id.save);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("a.example.com", "b.example.com"), FileUtil.readFileByLines(TRACE_CONFIG));

        host.setText("a.example.com");
        click(trace, R.id.remove);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("b.example.com"), FileUtil.readFileByLines(TRACE_CONFIG));

        click(trace, R.id.traceroute_drop_down);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("b.example.com", host.getText().toString());
    }

    @Test
    public void routeAndIfconfigShowTheTestersText() {
        Tester.start();
        Tester.connect();
        RouteTestActivity route = open(RouteTestActivity.class);
        // Waits for the last routing line, which ends in " lo", then checks the table header and
        // that no CMD or END text from the reply reaches the view.
        Tester.await(() -> text(route, R.id.tv_route).endsWith(" lo\n"));
        String table = text(route, R.id.tv_route);
        assertTrue(table, table.startsWith("Kernel IP routing table\nDestination     Gateway"));
        assertFalse(table.contains("CMD") || table.contains("END"));
        // Closed here because open overwrites screen and tearDown closes only the last one.
        screen.pause().stop().destroy();

        IfconfigTestActivity ifconfig = open(IfconfigTestActivity.class);
        // Waits for the MTU:65536 text, then requires eth0 first and the lo entry on its own line,
        // again without CMD or END text.
        Tester.await(() -> text(ifconfig, R.id.tv_ifconfig).contains("MTU:65536"));
        String list = text(ifconfig, R.id.tv_ifconfig);
        assertTrue(list, list.startsWith("eth0      Link encap:Ethernet"));
        assertTrue(list.contains("\nlo        Link encap:Local Loopback\n"));
        assertFalse(list.contains("CMD") || list.contains("END"));
    }
}
