/*
 * Reads the link status from the device on request and shows it as text. The start button shows a
 * progress dialog and asks OtdrOperation for the link type. The listener set in initView receives
 * the reply, fills the text view with the status label, raw code, distance and loss, and closes
 * the dialog. A timeout or a failed packet check closes the dialog and shows a toast.
 */
package com.brarero.fhp2.module.otdr;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.operation.OtdrOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class OTDREndActivity extends BaseActivity{

    /**
     * Device channel used for the status request and closed in onDestroy.
     */
    OtdrOperation otdrOpreation;

    TextView tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_otdr_end);
        initView();
        initListener();
    }

    private void initView() {
        otdrOpreation = new OtdrOperation();
        tvText = findViewById(R.id.tv_name);
        // The listener is registered here, before the button is wired, so a reply to the button's
        // request has a receiver.
        otdrOpreation.setLinkTypeListener(new OtdrOperation.LinkTypeListener() {
            @Override
            public void linkType(int type, double distance, double loss) {
                LogcatUtil.d(type+";"+distance);
                // The label comes from getType; an unknown code gives an empty label, so the raw
                // code is printed beside it.
                tvText.setText("状态："+getType(type)+"type:"+type+"\n距离（m）："+distance+"\n链路损耗（dB）："+loss);
                dissProgressDialog();
            }

            @Override
            public void requestTimeOut() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowS("蓝牙请求超时");
            }

            @Override
            public void resultCheckFail() {
                dissProgressDialog();
                ToastUtil.getInstance().toastShowS("蓝牙数据包校验失败");
            }
        });
    }

    private void initListener() {
        findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("读取末端状态中....");
                otdrOpreation.getLinkType();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    /**
     * Closes the device channel along with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        otdrOpreation.close();
    }
    /**
     * Maps a status code to a fixed label; any code outside 0–4 and 99–102 yields an empty string.
     */
    private String getType(int type){
        String s = "";
        switch (type){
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
                s= "断纤";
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
                s= "断纤（清洁接头）";
                break;

        }
        return s;
    }

}
