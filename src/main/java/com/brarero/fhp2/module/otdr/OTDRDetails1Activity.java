/*
 * Runs an OTDR test through OtdrOperation and shows it as three line charts and an event table.
 * The start button clears the charts and the shared state, then calls getLinkType. The
 * calculation-result listener turns the reply into table rows, records the first counted event's
 * sample index in chartIndex, and then requests the first curve. The chart listener uses isSec to
 * store the first curve and request the second, then stores the second and requests the join
 * amplitude. The attenuation listener joins both curves natively at that amplitude, plots the
 * joined curve, reruns event analysis on it and rebuilds the table; the save button writes the
 * joined samples to a text file.
 */
package com.brarero.fhp2.module.otdr;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.bin.david.form.core.SmartTable;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.JniUtils;
import com.brarero.fhp2.R;
import com.brarero.fhp2.model.GaborResultModel;
import com.brarero.fhp2.util.FileUtil;
import com.dalrevex.sdk.operation.OtdrOperation;
import com.dalrevex.sdk.pojo.otdr.ODTRChartDTO;
import com.dalrevex.sdk.pojo.otdr.OTDRTableDTO;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.OTDRUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OTDRDetails1Activity extends BaseActivity {
    /**
     * mLineChart shows the first curve, mLineChart1 the second and mLineChart2 the curve joined
     * from both; all three are blanked together on start.
     */
    private LineChart mLineChart,mLineChart1,mLineChart2;
    OtdrOperation otdrOpreation;
    private SmartTable<Events> mSmartTable;
    /**
     * Rows of the event table; the calculation-result thread clears this list in place, while
     * setSmartTable swaps in a new list built from the native analysis.
     */
    ArrayList<OTDRTableDTO> events = new ArrayList<>();
    /**
     * Sample index of the first counted event in the calculation result, or 0 if there is none;
     * doChartData trims each curve from it and measures X from it.
     */
    private int chartIndex = 0;
    /**
     * Tells the chart listener which request the next reply answers: false for the first curve,
     * true for the second.
     */
    private boolean isSec = false;
    GetOtdrCalulationResultDataReply tempResult;
    /**
     * Raw Y_r samples of the two curves; the attenuation handler and the save button both join
     * them, and the output takes firstList's length.
     */
    List<ODTRChartDTO> firstList,secondList;
    /**
     * Joined samples as text, one value per line, rebuilt on each save and cleared on start.
     */
    private String bluetoothArray = "";
    /** The join level the device last returned (20000 before any); a save joins at it, as the chart does. */
    private int joinAmplitude = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, since Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_otdr_detail1);
        initView();
        initListener();
    }

    private void initView() {
        otdrOpreation = new OtdrOperation();
        mLineChart = findViewById(R.id.otdr_chart);
        mLineChart1 = findViewById(R.id.otdr_chart1);
        mLineChart2 = findViewById(R.id.otdr_chart2);
        Description des = new Description();
        des.setText("");
        mLineChart.setDescription(des);
        //表单
        mSmartTable = findViewById(R.id.otdr_bottom_view);
        // A zero size with UNSPECIFIED mode lets the table measure itself at whatever size its
        // content asks for.
        int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mSmartTable.measure(specWidth, specHeight);
        mSmartTable
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                            }
                        });
    }

    private void initListener() {
        findViewById(R.id.btn_look).setOnClickListener(new View.OnClickListener() {
            //查看表格
            @Override
            public void onClick(View v) {
                // Switches between the table and the chart area, so after each click only one of
                // them is visible.
                if(mSmartTable.getVisibility()==View.VISIBLE){
                    mSmartTable.setVisibility(View.GONE);
                    findViewById(R.id.ll_chart).setVisibility(View.VISIBLE);
                }else{
                    mSmartTable.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_chart).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.otdr_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              showProgressDialog("曲线测试中....");
                // One empty data set is shared by all three charts, so each shows a blank curve
                // until new samples arrive.
                LineDataSet dataSet = new LineDataSet(new ArrayList<Entry>(), "OTDR");
                dataSet.setDrawCircles(false);
                LineData lineData = new LineData(dataSet);
                mLineChart.setData(lineData);
                mLineChart.invalidate();
                mLineChart1.setData(lineData);
                mLineChart1.invalidate();
                mLineChart2.setData(lineData);
                mLineChart2.invalidate();
                // Resetting this state keeps samples and text from an earlier run out of this
                // run's join and save.
                tempResult = null;
                firstList = new ArrayList<>();
                secondList = new ArrayList<>();
                bluetoothArray = "";
                // This is the only device call made here; every later step runs in the result,
                // chart and attenuation listeners set below.
                otdrOpreation.getLinkType();

            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty before any test, and again after a start until the first curve arrives.
                if(firstList==null||firstList.size()==0){
                    ToastUtil.getInstance().toastShowL("没有数据");
                    return;
                }
                showProgressDialog("保存数据中");
                // The join and the file write run off the UI thread; only dismissing the dialog
                // goes back to it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int[] arrOne = new int[firstList.size()];
                        for(int i=0;i<firstList.size();i++){
                            arrOne[i] = (int) firstList.get(i).getY_r();
                        }
                        int[] arrTwo = new int[secondList.size()];
                        for(int i=0;i<secondList.size();i++){
                            arrTwo[i] = (int) secondList.get(i).getY_r();
                        }
                        // The output has arrOne's length, so the saved file has one line per
                        // sample of the first curve.
                        int[] resultArr = new int[arrOne.length];
                        // Saving joins the curves at the amplitude the device returned, so the file
                        // holds the joined curve shown.
                        JniUtils.curveJoint(arrOne,arrTwo,arrOne.length,resultArr,joinAmplitude);
                        bluetoothArray = "";
                        for(int i : resultArr){
                            bluetoothArray = bluetoothArray+i+"\n";
                        }
                        // Naming by the current epoch milliseconds gives each save its own file,
                        // unless two saves start in the same millisecond.
                        String filename = new Date().getTime()+".txt";
                        // Files go under dalrevex/data/ in external storage; saveBluetoothData
                        // writes nothing and shows a toast if bluetoothArray is empty.
                        saveBluetoothData(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalrevex/data/",filename);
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
            public void testReslut(final GetOtdrCalulationResultDataReply result) {
                // The reply's event arrays are parsed on a worker thread, and the dialog stays up
                // until the attenuation step or an error dismisses it.
                tempResult = result;
                showProgressDialog("数据传输中....");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // chartIndex is reset here and set again at the first counted event. It
                        // must be ready before getOTDRChart1 below asks for the first curve.
                        chartIndex = 0;
                        events.clear();
                        float firstPoint = 0f;
                        // Only codes 0x46 and 0x45 become rows. The first such event is relabelled
                        // as the start, gets distance 0 and sets chartIndex, and every later row
                        // gives its distance from it.
                        for (int i = 0; i < result.Valid_Num; i++) {
                            String type="";
                            if(result.Event_type[i]==0x53){

                                type = "开始";

                            }else if(result.Event_type[i]==0x46){

                                type = "事件点";

                            }else  if(result.Event_type[i]==0x45){
                                type = "结束";
                            }
                            if (result.Event_type[i] == 0x46||result.Event_type[i] == 0x45) {
                                // The sample index times the getDSP step gives the event's
                                // position along the trace, in the same units as the chart's X
                                // axis.
                                float tempPoint = result.Event_Array[i] * OTDRUtil.getDSP(299792485L, 14685L, 400L);
                                float distance ;
                                if(events.size()==0){
                                    distance = 0f;
                                    chartIndex = result.Event_Array[i];
                                    firstPoint = tempPoint;
                                    type = "开始";
                                }else {
                                    distance = tempPoint - firstPoint;
                                }
                                float tLoss = result.Event_Loss[i];
                                float loss = result.Total_Loss[i];
                                // Float.toString switches to E notation below 0.001 or at 10^7 and
                                // above, so such values show as 0; for example, 0.0005 prints as
                                // 5.0E-4 and becomes 0.
                                if (String.valueOf(tLoss).contains("E")) {
                                    tLoss = 0f;
                                }
                                if (String.valueOf(loss).contains("E")) {
                                    loss = 0f;
                                }
                                // Row numbers are 1-based and consecutive because each is taken
                                // from the list size before its add.
                                OTDRTableDTO dto = new OTDRTableDTO(String.valueOf(events.size()+1),type,String.valueOf(distance),String.valueOf(tLoss),String.valueOf(result.Event_Hight[i]),String.valueOf(loss));
                                events.add(dto);
                            }
                        }
                        // This runs only after the loop has set chartIndex, so the first curve's
                        // reply is trimmed from the right event.
                        getOTDRChart1();
                    }
                }).start();
            }

            @Override
            public void requestTimeOut() {
                // Dismisses the dialog and reports a Bluetooth timeout; nothing is reset, so a new
                // start is needed to retry.
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL("蓝牙请求超时");
            }

            @Override
            public void resultCheckFail() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL("CRC校验失败");
            }
        });
        otdrOpreation.setOTDRChartListener(new OtdrOperation.OTDRChartListener() {
            @Override
            public void testResult(final List<ODTRChartDTO> list) {
                // isSec was set by the request just sent, so each reply is stored as the curve it
                // answers.
                if(isSec){
                   secondList = list;
                    doChartData(secondList,mLineChart1);
                    // The join amplitude is requested only after the second curve, so both lists
                    // are filled when the attenuation handler runs.
                    otdrOpreation.getAttenuation();
                }else{
                    firstList = list;
                    // getOTDRChart2 sets isSec to true before it asks, so the next reply is taken
                    // as the second curve.
                    getOTDRChart2();
                    doChartData(firstList, mLineChart);
                }
            }

            @Override
            public void requestTimeOut() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL("蓝牙请求超时");
            }

            @Override
            public void resultCheckFail() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL("CRC校验失败");
            }
        });
        otdrOpreation.setAttenuationListener(new OtdrOperation.AttenuationListener() {
            @Override
            public void result(String amplitude) {
                // Y_r is cast to int, dropping any fraction, because the native join takes int
                // arrays.
                int[] arrOne = new int[firstList.size()];
                for(int i=0;i<firstList.size();i++){
                    arrOne[i] = (int) firstList.get(i).getY_r();
                }
                int[] arrTwo = new int[secondList.size()];
                for(int i=0;i<secondList.size();i++){
                    arrTwo[i] = (int) secondList.get(i).getY_r();
                }
                int[] resultArr = new int[arrOne.length];
                // Integer.valueOf throws NumberFormatException on a non-integer string, before
                // joinAmplitude or any chart has changed.
                joinAmplitude = Integer.valueOf(amplitude);
                JniUtils.curveJoint(arrOne,arrTwo,arrOne.length,resultArr, joinAmplitude);
                List<ODTRChartDTO> resultList = new ArrayList<>();
                for(int i=0;i<resultArr.length;i++){
                    // Each joined value v is placed at i times the getDSP step and plotted as
                    // (65535 - v) / 1000; for example, v = 15535 plots at 50.0.
                    ODTRChartDTO dto = new ODTRChartDTO(i * OTDRUtil.getDSP(299792485L, 14685L, 400L),  (65535-Float.valueOf(resultArr[i]))/1000f);
                    resultList.add(dto);
                }
                doChartData(resultList,mLineChart2);
                // Runs the native event analysis on the joined samples with fixed arguments; its
                // rows replace the ones built from the device's own calculation.
                GaborResultModel othersInfo = JniUtils.getGaborResult(1550, 5, resultArr, resultArr.length, 0.0, 0.0, 0.0f, 0.0f, 0.0f, -81, 400f, 1.4685f, 0);
                setSmartTable(othersInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // doChartData only swaps chart data, so all three charts are redrawn here
                        // together and the test's dialog is closed.
                        mLineChart.invalidate();
                        mLineChart1.invalidate();
                        mLineChart2.invalidate();
                        dissProgressDialog();
                    }
                });

            }

            @Override
            public void requestTimeOut() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowL("衰减获取失败");
            }
        });


    }

    /**
     * Builds rows by the same rules as the calculation-result handler but leaves chartIndex
     * unchanged, then maps each row to an Events entry for the table.
     */
    private void setSmartTable( GaborResultModel result) {
        events = new ArrayList<>();
        float firstPoint = 0f;
        for (int i = 0; i < result.Valid_Num; i++) {
            String type="";
            if(result.Event_type[i]==0x53){

                type = "开始";

            }else if(result.Event_type[i]==0x46){

                type = "事件点";

            }else  if(result.Event_type[i]==0x45){
                type = "结束";
            }
            if (result.Event_type[i] == 0x46||result.Event_type[i] == 0x45) {
                float distance ;
                float tempPoint = result.Event_Array[i] * OTDRUtil.getDSP(299792485L, 14685L, 400L);

                if(events.size()==0){
                    distance = 0f;
                    firstPoint = tempPoint;
                    type = "开始";
                }else {
                    distance = tempPoint - firstPoint;
                }
                float tLoss = result.Event_Loss[i];
                float loss = result.Total_Loss[i];
                if (String.valueOf(tLoss).contains("E")) {
                    tLoss = 0f;
                }
                if (String.valueOf(loss).contains("E")) {
                    loss = 0f;
                }
                OTDRTableDTO dto = new OTDRTableDTO(String.valueOf(events.size()+1),type,String.valueOf(distance),String.valueOf(tLoss),String.valueOf(result.Event_Hight[i]),String.valueOf(loss));
                events.add(dto);
            }
        }
        List<Events> eventies = new ArrayList<>();
        for(OTDRTableDTO dto : events){
            Events enty = new Events(dto.getNomber(),dto.getType(),dto.getDistance(),dto.getLoss(),dto.getRelflect(),dto.gettLoss());
            eventies.add(enty);
        }
        LogcatUtil.e(">>>>>>"+eventies.size());
        mSmartTable.setData(eventies);
        mSmartTable.getConfig().setShowTableTitle(false);
        mSmartTable.invalidate();

    }

    private void doChartData(List<ODTRChartDTO> chartList, LineChart lineChart) {
        // Curves no longer than chartIndex draw nothing. Otherwise the plot starts at chartIndex,
        // or at sample 75 when chartIndex is 100 or more: chartIndex 40 keeps samples from 40
        // onward, and chartIndex 300 keeps them from 75 onward.
        if(chartList.size()>chartIndex){
            // With chartIndex 300 the offset is 225, so kept point 0 sits at -225 steps and kept
            // point 225, the event, sits at 0. setX changes the DTOs shared with firstList or
            // secondList, but the join reads only Y_r.
            chartList = chartList.subList(chartIndex>=100?75:chartIndex,chartList.size());
        }else{
            // Nothing is drawn. A new empty list is taken, so firstList or secondList keeps its
            // samples for the join and the save.
            chartList = new ArrayList<>();
        }
        //设置显示界面x坐标
        for (int i = 0; i < chartList.size(); i++) {
            // X counts from the first event, as the table's distances do; points kept before it
            // (from 75 on, when it lies at 100 or more) sit at negative distances.
            chartList.get(i).setX((i - (chartIndex>=100?chartIndex-75:0)) * OTDRUtil.getDSP(299792485L, 14685L, 400L));
        }
        LogcatUtil.d("绘制曲线");
        List<Entry> list = new ArrayList<>();
        for (ODTRChartDTO dto : chartList) {
            Entry entry = new Entry(dto.getX(), dto.getY());
            list.add(entry);
        }
        LineDataSet dataSet = new LineDataSet(list, "OTDR");
        dataSet.setDrawCircles(false);
        LineData lineData = new LineData(dataSet);
        // setData runs on the calling thread and nothing here invalidates, so the new curve
        // appears when the attenuation handler redraws.
        lineChart.setData(lineData);
        final int length = chartList.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The zoom is set on the UI thread from the number of points drawn.
                com.brarero.fhp2.util.OTDRUtil.chartXZoom(lineChart,length);
            }
        });
    }

    private void getOTDRChart1() {
        // isSec must be set before the request, because the chart listener reads it when the reply
        // arrives.
        isSec = false;
        otdrOpreation.getOTDRChartAgain();
    }
    private void getOTDRChart2(){
        isSec = true;
        otdrOpreation.getOtdrChart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the device operation once the activity is destroyed.
        otdrOpreation.close();
    }
    /**
     * 把蓝牙数据写入文件
     *
     * @param fileDir
     * @param fileName
     */
    private void saveBluetoothData(String fileDir, String fileName) {
        // Writes only when there is text; any exception from FileUtil is printed and reported with
        // a save-failed toast rather than thrown.
        if (bluetoothArray != null && bluetoothArray.length() > 0) {
            try {
                FileUtil.saveDataToFile(getApplicationContext(), bluetoothArray, fileDir, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().toastShowS("保存失败");
            }
        } else {
            ToastUtil.getInstance().toastShowS("还没有曲线数据，无法存储");
        }
    }

}
