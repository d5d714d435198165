/*
 * Parses the text reply to a speed-test address request. A reply containing INFO only fills info;
 * any other reply takes the JSON after the DATA: marker and wraps it in a Response. isSuccess
 * depends on that Response, so initData must run first.
 */
package com.dalrevex.sdk.service.replys.blue;

import com.dalrevex.sdk.Response;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.LogcatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取测速地址返回
 *
 */
public class GetSpeedAddressReply extends BlueReplyBase {

    public String data;     //服务器返回数据
    public Response response;      //封装服务器返回数据
    public String info;     //非上传数据返回信息
    private boolean isSuccess;

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        //如果不是上传结果返回的数据
        if (receiveData.contains("INFO")) {
            info = CommonUtil.getValue("INFO", receiveData);

        } else {
            // 获取回传数据 json
            data = receiveData.substring(receiveData.indexOf("DATA:") + "DATA:".length()).trim();
            LogcatUtil.d(data);
            //解析服务器返回的json
            try {
                JSONObject jsonData = new JSONObject(data);
                response = new Response(jsonData);
            } catch (JSONException e) {
                // On malformed JSON response stays null, so isSuccess returns false.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSuccess() {
        // Once isSuccess has been set true, later calls keep returning true.
        if (response != null && response.code == 200) {
            isSuccess = true;
        }
        return isSuccess;
    }


}
