/*
 * Tests the OTDR screens against the Tester. Each test starts a measurement, waits for the busy
 * dialog to close and the event table to fill, then checks table cells, summary texts, chart
 * entries and the lines a save writes. setUp starts and connects the Tester before every test, so
 * each screen has a link from creation. Tests that change Tester.standIn (events, corruptNext,
 * silent) do so before clicking start, so the next measurement uses them.
 */
package com.brarero.fhp2.module.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.table.TableData;
import com.brarero.fhp2.R;
import com.brarero.fhp2.testing.Tester;
import com.brarero.fhp2.widget.MyLineChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtdrScreensTest {
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        Tester.start();
        Tester.connect();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Tester.stop();
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screen = controller;
        return controller.get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Any latest dialog still showing is taken as the progress dialog of a running request;
     * results are read only after it closes.
     */
    private static boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Column c of every table row. */
    private static String[] column(Activity activity, int c) {
        // getTableData is null before the first result, which yields an empty array, so waits on
        // the length simply keep polling. Each cell is taken through its column's format, which is
        // the text the table shows.
        TableData<?> data = ((SmartTable<?>) activity.findViewById(R.id.otdr_bottom_view)).getTableData();
        List<?> rows = data == null ? List.of() : data.getT();
        String[] cells = new String[rows.size()];
        for (int i = 0; i < cells.length; i++) cells[i] = data.getColumns().get(c).format(rows.get(i));
        return cells;
    }

    private static double number(Activity activity, int id) {
        // Keeps only digits and dots, so a label with units parses; a label with no digits leaves
        // an empty string, and parseDouble throws.
        return Double.parseDouble(((TextView) activity.findViewById(id)).getText().toString().replaceAll("[^0-9.]", ""));
    }

    /** Lines of the one file a save adds to dir. */
    private static List<String> saved(Activity activity, String dir, Runnable save) throws Exception {
        // Counts the files before the save (0 if the folder is missing), then waits until no
        // dialog shows and exactly one more file exists, for example 3 before and 4 after. The
        // file with the latest lastModified is read; on a tie, the later-listed file wins.
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        int before = folder.exists() ? folder.list().length : 0;
        save.run();
        Tester.await(() -> !busy() && folder.exists() && folder.list().length == before + 1);
        File newest = folder.listFiles()[0];
        for (File f : folder.listFiles()) if (f.lastModified() >= newest.lastModified()) newest = f;
        return Files.readAllLines(newest.toPath());
    }

    @Test
    public void curveTestFillsTableTextsAndChartThenSaves() throws Exception {
        OTDRDetailsActivity s = open(OTDRDetailsActivity.class);
        // Saving before any measurement only toasts "没有数据", and starting must show the busy dialog
        // at once.
        click(s, R.id.btn_save);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        click(s, R.id.otdr_start);
        assertTrue(busy());
        // Five events are expected; 15000 is passed to await as its second argument.
        Tester.await(() -> column(s, 0).length == 5 && !busy(), 15000);
        assertEquals(String.join(",", s.getString(R.string.start), s.getString(R.string.otdr_type_no),
                s.getString(R.string.otdr_type_no), s.getString(R.string.otdr_type_reflect),
                s.getString(R.string.otdr_type_end)), String.join(",", column(s, 1)));
        assertEquals("0.00", column(s, 2)[0]);
        assertEquals(10.5, Double.parseDouble(column(s, 3)[2]), 0.05);
        assertEquals(811.5, number(s, R.id.tv_distance), 0.6);
        assertEquals(11.98, number(s, R.id.tv_tloss), 0.05);
        MyLineChart chart = s.findViewById(R.id.otdr_chart);
        assertEquals(4000 - 16, chart.getData().getEntryCount());
        // One marker point per event, the first at X 0.
        assertEquals(5, chart.getPoint().size());
        assertEquals(0f, chart.getPoint().get(0)[0], 0f);

        // otdr_result swaps the chart for the ll_result panel, and a second click brings the chart
        // back.
        click(s, R.id.otdr_result);
        assertEquals(View.GONE, chart.getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_result).getVisibility());
        click(s, R.id.otdr_result);
        assertEquals(View.VISIBLE, chart.getVisibility());

        List<String> lines = saved(s, "acmeoptic/data", () -> click(s, R.id.btn_save));
        assertEquals(4000, lines.size());
        assertEquals(chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(),
                Float.parseFloat(lines.get(16)), 0f);
    }

    @Test
    public void threeCurveTestShowsEachCurveAndTableThenSaves() throws Exception {
        OTDRDetails1Activity s = open(OTDRDetails1Activity.class);
        click(s, R.id.otdr_start);
        Tester.await(() -> column(s, 0).length == 5 && !busy(), 15000);
        for (int id : new int[]{R.id.otdr_chart, R.id.otdr_chart1, R.id.otdr_chart2}) {
            // This screen trims 20 samples, leaving 3980 entries on each of the three charts.
            assertEquals(4000 - 20, ((LineChart) s.findViewById(id)).getData().getEntryCount());
        }
        assertEquals("开始", column(s, 1)[0]);
        assertEquals("结束", column(s, 1)[4]);

        // btn_look shows the table and hides ll_chart.
        click(s, R.id.btn_look);
        assertEquals(View.VISIBLE, s.findViewById(R.id.otdr_bottom_view).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_chart).getVisibility());

        List<String> lines = saved(s, "dalrevex/data", () -> click(s, R.id.btn_save));
        assertEquals(4000, lines.size());
        // Each saved line from 20 on must equal 65535 minus the joined curve's Y times 1000,
        // within 0.5. For example, a Y of 1.5 is stored as 64035.
        assertTrue(Integer.parseInt(lines.get(0)) >= 32768);
        // the file holds the joined curve shown, from the first event on
        LineDataSet joined = ((LineChart) s.findViewById(R.id.otdr_chart2)).getData().getDataSetByIndex(0);
        for (int i = 0; i < joined.getEntryCount(); i++) {
            assertEquals(Integer.parseInt(lines.get(20 + i)), 65535 - joined.getEntryForIndex(i).getY() * 1000, 0.5);
        }

        // a first event at 200: the curves start at 75, and X is 0 at the event, as in the table
        Tester.standIn.otdr.events.set(0, new double[]{200, 0.3, 10});
        // Entry 125 is where X must be 0 on all three charts, since 200 - 75 = 125.
        click(s, R.id.otdr_start);
        Tester.await(() -> !busy(), 15000);
        for (int id : new int[]{R.id.otdr_chart, R.id.otdr_chart1, R.id.otdr_chart2}) {
            assertEquals(0f, ((LineChart) s.findViewById(id)).getData().getDataSetByIndex(0).getEntryForIndex(125).getX(), 0f);
        }
    }

    @Test
    public void curveMarksEachEventOnTheCurveAndBearsAFibreWithoutEvents() {
        OTDRDetailsActivity s = open(OTDRDetailsActivity.class);
        MyLineChart chart = s.findViewById(R.id.otdr_chart);
        List<double[]> fibre = Tester.standIn.otdr.events;
        fibre.set(0, new double[]{200, 0.3, 10});
        click(s, R.id.otdr_start);
        Tester.await(() -> column(s, 0).length == 5 && !busy(), 15000);
        LineDataSet curve = chart.getData().getDataSetByIndex(0);
        // For each marker, every curve entry within 0.01 in X must share the marker's Y. on counts
        // these matches, so a total of 5 means each of the five markers sits on exactly one entry.
        int on = 0;
        for (Float[] p : chart.getPoint()) {
            for (int i = 0; i < curve.getEntryCount(); i++) {
                if (Math.abs(curve.getEntryForIndex(i).getX() - p[0]) > 0.01) continue;
                assertEquals(p[1], curve.getEntryForIndex(i).getY(), 0f);
                on++;
            }
        }
        assertEquals(5, on);

        // a fibre longer than the trace, with no event on it
        fibre.clear();
        // The single event lies at 5000, beyond the 4000 samples. The wait requires all 4000
        // entries, so the trace is not trimmed, the table stays empty and the distance stays
        // blank.
        fibre.add(new double[]{5000, 0, 0});
        click(s, R.id.otdr_start);
        Tester.await(() -> !busy() && chart.getData().getEntryCount() == 4000, 15000);
        assertEquals(0, column(s, 0).length);
        assertEquals("", ((TextView) s.findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void farEndStateShowsLabelTypeDistanceAndLoss() {
        OTDREndActivity s = open(OTDREndActivity.class);
        click(s, R.id.bt_start);
        TextView text = s.findViewById(R.id.tv_name);
        // The label joins the state with its type, the distance to two decimals and the link loss,
        // and it is read once the dialog has closed.
        Tester.await(() -> !busy() && text.length() > 0);
        assertEquals("状态：有猫type:1\n距离（m）：811.49\n链路损耗（dB）：11.98", text.getText().toString());
    }

    @Test
    public void silenceEndsInTheTimeoutToastAndABadCheckInTheCheckToast() {
        OTDRDetailsActivity s = open(OTDRDetailsActivity.class);
        // With silent set, no answer arrives. idleFor moves the looper clock 11 s forward, so the
        // timeout toast posts without real waiting, and the busy dialog must be gone.
        Tester.standIn.silent = true;
        click(s, R.id.otdr_start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("蓝牙请求超时", ShadowToast.getTextOfLatestToast());
        assertFalse(busy());

        Tester.standIn.silent = false;
        // corruptNext spoils the next reply, which must end in the check-failure toast with the
        // dialog closed.
        Tester.standIn.otdr.corruptNext = true;
        click(s, R.id.otdr_start);
        Tester.await(() -> "CRC校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(busy());
    }
}
