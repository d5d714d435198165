/*
 * Runs a ping test screen. A validated address is wrapped in a Ping and handed to
 * LanTestOperation, whose callback appends output to etData. Up to five saved addresses are loaded
 * from a config file at startup, with the first one filled into the input. Save, delete and the
 * drop-down picker all work on that list, and each save or delete rewrites the file. Back raises
 * the shared stop flag and finishes the screen, and onDestroy closes the operation.
 */
package com.brarero.fhp2.module.lantest;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.brarero.fhp2.util.FileUtil;
import com.dalrevex.sdk.operation.blue.LanTestOperation;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PingTestActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the operation whenever the screen is destroyed, whether by the back button or
        // otherwise.
        lanTestOperation.close();
    }

    private EditText etData = null,etIp = null;
    private ImageView pingDropDownIV;

    /**
     * In-memory copy of the saved address file, at most five entries in insertion order; save and
     * delete rewrite the whole file from it.
     */
    private List<String> urlList = new ArrayList<String>();
    private Button start;

    private LanTestOperation lanTestOperation;
    @SuppressLint("HandlerLeak") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lantest_pingtest_blue);
        pingDropDownIV = findViewById(R.id.img_drop_down_ping);
        pingDropDownIV.setOnClickListener(this);
        etData = findViewById(R.id.et_data);
        etIp = findViewById(R.id.et_ip);
        start = findViewById(R.id.start);
        findViewById(R.id.custom).setOnClickListener(this);
        findViewById(R.id.detel).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        start.setOnClickListener(this);
        lanTestOperation = new LanTestOperation();
        // The callback is set before any start call, so the first output is not lost.
        lanTestOperation.setLanTestBackCall(callBack);

        // A null result is replaced by an empty list below, so later handlers never see null.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/pingtest/config.txt");
        if(urlList!=null&&urlList.size()!=0) {
            etIp.setText(urlList.get(0));
        }
        if (urlList == null) {
            urlList = new ArrayList<String>();
        }

    }

    @Override
    public void onClick(View v) {
        // 开始ping
        if (v.getId() == R.id.start) {
            boolean flag = CommonUtil.isIpAddressOrDomainName(etIp.getText().toString());

            if (!flag) {
                ToastUtil.getInstance().toastShowS("请输入正确的地址");
                return;
            }
            // Clears the previous run's output before the new one starts appending.
            etData.setText("");
            LanTestOperation.Ping ping = new LanTestOperation.Ping();
            ping.address = etIp.getText().toString().trim();
            // Start stays disabled until Stop is pressed, which stops a second run from being
            // launched while one is going.
            start.setEnabled(false);
            if (lanTestOperation != null) {
                lanTestOperation.start(ping);
            }

        } else if (v.getId() == R.id.stop) {
            // 停止ping
            if (lanTestOperation != null) {
                lanTestOperation.stop();
            }
            start.setEnabled(true);
        }
        // 保存按钮
        else if (v.getId() == R.id.custom) {
            boolean flag = CommonUtil.isIpAddressOrDomainName(etIp.getText().toString());

            if (!flag) {
                ToastUtil.getInstance().toastShowS("请输入正确的地址！");
                return;
            }

            String ipAddress = etIp.getText().toString();
            // A duplicate is ignored with no toast and no file write.
            if(urlList.contains(ipAddress)){
                return;
            }else{
                // Removes the first entry, which is the oldest one. Example:
                // [a,b,c,d,e] plus f gives [b,c,d,e,f].
                if(urlList.size()>=5){
                    urlList.remove(0); // 如果有了5个IP地址，删除一条之前的，并加入新的地址
                }
                urlList.add(ipAddress);
                FileUtil.writeFile("/sdcard/zznew/config/pingtest/config.txt",urlList);
                ToastUtil.getInstance().toastShowS("保存成功！");
            }

        }
        // 删除按钮
        else if (v.getId() == R.id.detel) {
            // An empty field leaves the list and the file untouched.
            if(CommonUtil.isEmpty(etIp))
                return;
            String address = etIp.getText().toString();
            // Removes the first matching entry; if the address was never saved, the list is
            // unchanged but the file is still rewritten and the toast still shown.
            urlList.remove(address);
            FileUtil.writeFile("/sdcard/zznew/config/pingtest/config.txt", urlList);
            etIp.setText("");
            ToastUtil.getInstance().toastShowS("删除成功！");
        } else if (v.getId() == R.id.img_back) {
            LogcatUtil.d("forceStop");
            // Set on the static shared flag before finishing, so code that reads LanTestEnv can
            // see that it should stop.
            LanTestEnv.forceStop = true;
            finish();
        } else if (v.getId() == R.id.img_drop_down_ping) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PingTestActivity.this);
            // Items come from the list at the moment of the click; which indexes that same list to
            // fill the field.
            builder.setItems(urlList.toArray(new String[urlList.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etIp.setText(urlList.get(which));
                }
            });
            builder.show();
        }
    }
    private LanTestOperation.LanTestBackCall callBack = new LanTestOperation.LanTestBackCall() {
        @Override
        public void backMsg(String msg) {
            // Appended as received with no separator added, so any line breaks must come from msg
            // itself.
            etData.append(msg);
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;

    }



}
