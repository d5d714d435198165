/*
 * Runs an OTDR measurement on a connected device through OtdrOperation and shows the result as a
 * loss curve and an event table. Pressing start clears the screen and sends the first request.
 * From a calculation result on, each device reply arrives on a listener that sends the next
 * request: two chart reads, told apart by isSec, then an attenuation read whose value joins the
 * two curves. The joined curve goes through the native analysis in JniUtils. setSmartTable turns
 * its events into table rows and chart markers, then doChartData shifts the curve so the first
 * event sits at distance zero, and the joined dB values are kept as text for the save button.
 */
package com.brarero.fhp2.module.otdr;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.JniUtils;
import com.brarero.fhp2.R;
import com.brarero.fhp2.model.GaborResultModel;
import com.brarero.fhp2.util.FileUtil;
import com.brarero.fhp2.widget.MPLineChartMarkerView;
import com.brarero.fhp2.widget.MyLineChart;
import com.dalrevex.sdk.operation.OtdrOperation;
import com.dalrevex.sdk.pojo.otdr.ODTRChartDTO;
import com.dalrevex.sdk.pojo.otdr.OTDRTableDTO;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.OTDRUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * OTDR 测试曲线与事件表
 */
public class OTDRDetailsActivity extends BaseActivity {

    /**
     * Single device channel shared by every request and listener on this screen; it is closed in
     * onDestroy.
     */
    OtdrOperation otdrOpreation;
    private TextView tvResult;
    private MyLineChart mLineChart;
    private SmartTable smartTable;

    private TextView tvDistance;
    private TextView tvTLoss;
    private LinearLayout llResult;

    /**
     * Holds the latest calculation result and is cleared on each start.
     */
    GetOtdrCalulationResultDataReply tempResult;
    /**
     * Raw curves from the first and second chart reads; both feed the join in the attenuation
     * listener, and firstList also gates the save button.
     */
    List<ODTRChartDTO> firstList;
    List<ODTRChartDTO> secondList;
    /**
     * Event table rows rebuilt by setSmartTable; their order gives the row numbers, and the last
     * row supplies the summary figures.
     */
    ArrayList<OTDRTableDTO> events = new ArrayList<>();
    /**
     * Tells the shared chart listener which of the two chart reads a reply belongs to, so it must
     * be set before each request is sent.
     */
    private boolean isSec = false;

    /**
     * Joined curve as text, one dB value per line, written out by saveBluetoothData; it stays
     * empty until a curve has been joined.
     */
    private String bluetoothArray = "";

    /**
     * Sample index of the last end event (code 69) found by setSmartTable, used for the x zoom;
     * unlike the markers, it is not shifted by chartIndex.
     */
    int endPoint = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
//        设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_otdr_detail);
        initView();
        initListener();
    }

    /**
     * Builds the views once: both y axes start at 0, the x axis has 10 labels along the bottom,
     * and an empty description keeps text off the chart. The table starts with headers and no
     * rows.
     */
    private void initView() {
        otdrOpreation = new OtdrOperation();
        llResult = findViewById(R.id.ll_result);
        tvResult = findViewById(R.id.tv_result);
        tvTLoss = findViewById(R.id.tv_tloss);
        tvDistance = findViewById(R.id.tv_distance);
        mLineChart = findViewById(R.id.otdr_chart);
        Description description = new Description();
        description.setText("");
        mLineChart.setDescription(description);
        XAxis xaxis = mLineChart.getXAxis();
        xaxis.setLabelCount(10);
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis axisRight = mLineChart.getAxisRight();
        axisRight.setAxisMinimum(0);
        YAxis axisLeft = mLineChart.getAxisLeft();
        axisLeft.setAxisMinimum(0);


        smartTable = findViewById(R.id.otdr_bottom_view);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        smartTable.measure(widthSpec, heightSpec);
        ViewTreeObserver vto = smartTable.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        setTableData(new ArrayList<>());
    }


    /**
     * Wires the buttons and the three OtdrOperation listeners whose callbacks chain the
     * measurement steps.
     */
    private void initListener() {
        findViewById(R.id.otdr_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chart, table and all kept data are cleared before the new request, so a later
                // save or join cannot mix in values from an earlier run.
                showProgressDialog(getString(R.string.otdr_testing));
                LineDataSet lineDataSet = new LineDataSet(new ArrayList<>(), "OTDR");
                lineDataSet.setDrawCircles(false);
                LineData lineData = new LineData(lineDataSet);
                mLineChart.setData(lineData);
                mLineChart.invalidate();
                setTableData(new ArrayList<>());
                tempResult = null;
                firstList = new ArrayList<>();
                secondList = new ArrayList<>();
                bluetoothArray = "";
                otdrOpreation.getLinkType();
            }
        });
        findViewById(R.id.otdr_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps between the curve and the summary panel, so exactly one of the two is
                // visible after each click.
                if (mLineChart.getVisibility() == View.VISIBLE) {
                    mLineChart.setVisibility(View.GONE);
                    llResult.setVisibility(View.VISIBLE);
                } else {
                    mLineChart.setVisibility(View.VISIBLE);
                    llResult.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs a first chart read, but the text written is bluetoothArray, and
                // saveBluetoothData reports when that is empty.
                if (firstList == null || firstList.size() == 0) {
                    ToastUtil.getInstance().toastShowL(getString(R.string.otdr_no_data));
                    return;
                }
                showProgressDialog(getString(R.string.otdr_saving));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file name is the current time in milliseconds plus .txt, so each
                        // save makes a new file.
                        String outTCPDataFileName = new Date().getTime() + ".txt";
                        saveBluetoothData(Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmeoptic/data/", outTCPDataFileName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dissProgressDialog();
                            }
                        });
                    }
                }).start();

            }
        });
        otdrOpreation.setOTDRResultListener(new OtdrOperation.OTDRResultListener() {
            @Override
            public void testReslut(GetOtdrCalulationResultDataReply model) {
                // A new calculation result restarts the chain: event rows and the chart offset are
                // reset, and the first chart read is requested off the UI thread.
                tempResult = model;
                showProgressDialog(getString(R.string.otdr_receive));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        events = new ArrayList<>();
                        chartIndex = 0;
                        getOTDRChart1();
                    }
                }).start();
            }

            @Override
            public void requestTimeOut() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_timeout));
            }

            @Override
            public void resultCheckFail() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_crc));
            }
        });
        otdrOpreation.setOTDRChartListener(new OtdrOperation.OTDRChartListener() {
            @Override
            public void testResult(List<ODTRChartDTO> list) {
                // The first reply is stored and triggers the second read; the second reply
                // triggers the attenuation read, whose listener finishes the work.
                if (isSec) {
                    secondList = list;
                    otdrOpreation.getAttenuation();
                    dissProgressDialog();
                } else {
                    firstList = list;
                    getOTDRChart2();
                }
            }

            @Override
            public void requestTimeOut() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_timeout));
            }

            @Override
            public void resultCheckFail() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_crc));
            }
        });
        otdrOpreation.setAttenuationListener(new OtdrOperation.AttenuationListener() {
            @Override
            public void result(String curveJoint) {
                // Chart y values are truncated to int for the native join; the joined array takes
                // the first curve's length, which is also the count passed to the join.
                int[] dataFirstOTDR = new int[firstList.size()];
                for (int i = 0; i < firstList.size(); i++) {
                    dataFirstOTDR[i] = (int) firstList.get(i).getY_r();
                }
                int[] dataSecondOTDR = new int[secondList.size()];
                for (int i = 0; i < secondList.size(); i++) {
                    dataSecondOTDR[i] = (int) secondList.get(i).getY_r();
                }
                int[] dataJoint = new int[dataFirstOTDR.length];

                // curveJoint is the attenuation value as text; a non-numeric string throws
                // NumberFormatException here.
                JniUtils.curveJoint(dataFirstOTDR, dataSecondOTDR, dataFirstOTDR.length,
                        dataJoint, Integer.valueOf(curveJoint));
                List<ODTRChartDTO> list = new ArrayList<>();
                bluetoothArray = "";
                // Sample i lies i spacings from the origin. For y, a raw 45535 gives (65535 -
                // 45535) / 1000 = 20.0 dB, and the same value is appended as a line of the export
                // text.
                for (int i = 0; i < dataJoint.length; i++) {
                    // 原始值按 65535 反转后换算为 dB
                    ODTRChartDTO odtrChartDTO = new ODTRChartDTO(i * OTDRUtil.getDSP(299792485L, 14685L, 400L),
                            (65535 - Float.valueOf(dataJoint[i])) / 1000);
                    bluetoothArray = bluetoothArray + ((65535 - Float.valueOf(dataJoint[i])) / 1000f) + "\n";
                    list.add(odtrChartDTO);
                }
                // The native analysis runs on the joined raw values, and its result must reach
                // setSmartTable before doChartData, which reads the chartIndex, eventArray and
                // endPoint that setSmartTable sets.
                GaborResultModel gaborResultModel = JniUtils.getGaborResult(1550, 5,
                        dataJoint, dataJoint.length, 0.0, 0.0, 0.0f, 0.0f, 0.0f, -81.0f, 400.0f, 1.4685f, 0);
                LogcatUtil.e(gaborResultModel.toString());
                setSmartTable(gaborResultModel);
                doChartData(list, mLineChart);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLineChart.invalidate();
                        dissProgressDialog();
                    }
                });

            }

            @Override
            public void requestTimeOut() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.otdr_loss_failed));
            }
        });
    }


    /**
     * Maps a status code to a fixed label; any code outside 0–4 and 99–102 yields an empty string.
     */
    private String getType(int type) {
        String s = "";
        switch (type) {
            case 0:
                s = "脱落";
                break;
            case 1:
                s = "有猫";
                break;
            case 2:
                s = "镜子";
                break;
            case 3:
                s = "断纤";
                break;
            case 4:
                s = "光纤未连接";
                break;
            case 99:
                s = "脱落（清洁接头)";
                break;
            case 100:
                s = "100有猫（清洁接头）";
                break;
            case 101:
                s = "镜子（清洁接头）";
                break;
            case 102:
                s = "断纤（清洁接头）";
                break;

        }
        return s;
    }

    /**
     * Turns the analysis result into table rows. Only events coded 70 or 69 make rows. The first
     * such row is relabelled as the start, its distance becomes the zero point, and its sample
     * index becomes chartIndex. Example: with the first row at sample 100 and a later one at 300,
     * the later distance is 200 spacings.
     */
    private void setSmartTable(GaborResultModel model) {
        events = new ArrayList<>();
        eventArray = new ArrayList<>();
        chartIndex = 0;
        float distanceF0 = 0;
        for (int i = 0; i < model.Valid_Num; i++) {
            String type = "";
            // 事件类型：83 起始，70 事件，69 末端
            if (model.Event_type[i] == 83) {
                type = getString(R.string.start);
            } else if (model.Event_type[i] == 70) {
                if (model.Reflect_Type[i] == 1) {
                    type = getString(R.string.otdr_type_reflect);
                } else {
                    type = getString(R.string.otdr_type_no);
                }
            } else if (model.Event_type[i] == 69) {
                type = getString(R.string.otdr_type_end);
            }
            if (model.Event_type[i] == 70 || model.Event_type[i] == 69) {
                float distance = model.Event_Array[i] * OTDRUtil.getDSP(299792485L, 14685L, 400L);

                if (events.size() == 0) {
                    type = getString(R.string.start);
                    distanceF0 = distance;
                    distance = 0;
                    chartIndex = model.Event_Array[i];
                } else {
                    distance = distance - distanceF0;
                }
                // Each row also gets a chart marker holding its raw sample index; its y slot stays
                // 0 until doChartData fills it.
                Float[] point = {(float) model.Event_Array[i], 0f};
                eventArray.add(point);
                if (model.Event_type[i] == 69) {
                    endPoint = model.Event_Array[i];
                }
                float loss = model.Event_Loss[i];
                float toLoss = model.Total_Loss[i];
                // Values so small or large that they print in E notation, such as 0.0001 printing
                // as 1.0E-4, are shown as 0.
                if (String.valueOf(loss).contains("E")) {
                    loss = 0;
                }
                if (String.valueOf(toLoss).contains("E")) {
                    toLoss = 0;
                }
                String dis = new DecimalFormat("0.00").format(Double.valueOf(distance));
                // Row numbers start at 1 and count only the rows added so far.
                OTDRTableDTO otdrTableDTO = new OTDRTableDTO(String.valueOf(events.size() + 1), type, dis,
                        String.valueOf(loss), String.valueOf(model.Event_Hight[i]), String.valueOf(toLoss));
                events.add(otdrTableDTO);
            }
        }
        List<Events> eventsList = new ArrayList<>();
        for (OTDRTableDTO otdrTableDTO : events) {
            Events row = new Events(otdrTableDTO.getNomber(), otdrTableDTO.getType(), otdrTableDTO.getDistance(),
                    otdrTableDTO.getLoss(), otdrTableDTO.getRelflect(), otdrTableDTO.gettLoss());
            eventsList.add(row);
        }
        // The summary figures are taken from the last row, and are blank without rows.
        String dis = events.isEmpty() ? "" : new DecimalFormat("0.00").format(Double.valueOf(events.get(events.size() - 1).getDistance())) + "m";
        tvDistance.setText(dis);
        tvTLoss.setText(events.isEmpty() ? "" : events.get(events.size() - 1).gettLoss() + "dB");


        setTableData(eventsList);
    }

    /**
     * Replaces the table's data with the given rows; each column's second argument names the field
     * read from every row. An empty list leaves just the headers, and the sequence columns and
     * title are hidden on every call.
     */
    private void setTableData(List<Events> list) {
        Column<String> colum0 = new Column(getString(R.string.otdr_no), "nomber");
        Column<String> colum1 = new Column(getString(R.string.otdr_type), "type");
        Column<String> colum2 = new Column(getString(R.string.otdr_distance), "distance");
        Column<String> colum3 = new Column(getString(R.string.otdr_loss), "loss");
        Column<String> colum4 = new Column(getString(R.string.otdr_relflect), "relflect");
        Column<String> colum5 = new Column(getString(R.string.otdr_tLoss), "tLoss");

        TableData t = new TableData<>("", list, colum0, colum1, colum2, colum3, colum4, colum5);
        smartTable.setTableData(t);
        smartTable.getConfig().setShowXSequence(false);
        smartTable.getConfig().setShowYSequence(false);
        smartTable.getConfig().setShowTableTitle(false);
        smartTable.invalidate();
    }

    /**
     * Markers as {x, y}: setSmartTable stores {sample index, 0}, and doChartData turns them into
     * {distance, dB}.
     */
    List<Float[]> eventArray = new ArrayList<>();
    /**
     * Sample index of the first table row; doChartData later lowers it to where the drawn curve
     * begins.
     */
    private int chartIndex;

    /**
     * Moves the curve and markers so the first table event sits at x = 0, then hands the points,
     * markers and zoom to the chart.
     */
    private void doChartData(List<ODTRChartDTO> data, com.github.mikephil.charting.charts.LineChart lineChart) {
        // Markers must be converted before chartIndex is lowered below: each takes the dB value at
        // its sample and its distance from the first event. Example: chartIndex 100 and a marker
        // at 300 give x = 200 spacings, matching the table distance.
        for (Float[] array : eventArray) {
            ODTRChartDTO odtrChartDTO = data.get((int) ((float) array[0]));
            array[1] = odtrChartDTO.getY();
            array[0] = array[0] - chartIndex;
            array[0] = OTDRUtil.getDSP(299792485L, 14685L, 400L) * array[0];
        }
        // Keeps 4 samples before the first event (those there are, if it lies nearer the start).
        // Example: first event at 50 starts the curve at 46. A lead-in of 100 or more starts it at
        // sample 75 instead. lead is the number of samples kept before the first event.
        int lead = chartIndex >= 104 ? chartIndex - 75 : Math.min(chartIndex, 4);
        chartIndex = Math.max(chartIndex - 4, 0);
        // If the curve has no samples past the cut point, nothing is drawn.
        if (data.size() > chartIndex) {
            data = data.subList(chartIndex >= 100 ? 75 : chartIndex, data.size());
        } else {
            data.clear();
        }

        // Both branches give (i - lead) times the spacing. Point lead lands at 0 to match the start
        // event's distance, e.g. with lead 4, i = 0 gives -4 spacings and i = 5 gives +1.
        for (int i = 0; i < data.size(); i++) {
            // 起始事件之前的点放在负坐标
            if (i <= 4) {
                data.get(i).setX(-1f * OTDRUtil.getDSP(299792485L, 14685L, 400L) * lead
                        + i * OTDRUtil.getDSP(299792485L, 14685L, 400L));
                continue;
            }
            data.get(i).setX((i - lead) * OTDRUtil.getDSP(299792485L, 14685L, 400L));
        }


        List<Entry> entry = new ArrayList<>();
        for (ODTRChartDTO odtrChartDTO : data) {
            Entry e = new Entry(odtrChartDTO.getX(), odtrChartDTO.getY());
            entry.add(e);
        }
        LineDataSet lineDataSet = new LineDataSet(entry, "OTDR");
        lineDataSet.setDrawCircles(false);
        LineData lineData = new LineData(lineDataSet);
        lineChart.setData(lineData);
        // length is the point count left after the cut; the zoom uses it together with endPoint.
        int length = data.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MPLineChartMarkerView mv = new MPLineChartMarkerView(OTDRDetailsActivity.this);
                mv.setChartView(mLineChart);
                mLineChart.setMarker(mv);
                mLineChart.setPoint(eventArray);
                com.brarero.fhp2.util.OTDRUtil.chartXZoom(lineChart, length, endPoint);
            }
        });
    }

    /**
     * isSec is set before each request so the shared chart listener stores the reply in the right
     * list.
     */
    private void getOTDRChart1() {
        isSec = false;
        otdrOpreation.getOTDRChartAgain();
    }

    private void getOTDRChart2() {
        isSec = true;
        otdrOpreation.getOtdrChart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    /**
     * Releases the shared OtdrOperation when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        otdrOpreation.close();
    }

    /**
     * Writes the export text to the given folder and file from the save thread; a short toast
     * appears when there is nothing to write or the write throws.
     */
    private void saveBluetoothData(String strFilePath, String strFileName) {
        if (bluetoothArray == null || bluetoothArray.length() <= 0) {
            ToastUtil.getInstance().toastShowS(getString(R.string.data_failed));
            return;
        }
        try {
            FileUtil.saveDataToFile(getApplicationContext(), bluetoothArray,
                    strFilePath, strFileName);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getInstance().toastShowS(getString(R.string.data_save_failed));
        }
    }


}
