/*
 * Parses the reply to uploading a fibre test result. An INFO reply only fills info; otherwise the
 * JSON after DATA: is read for code, then for data when code is 200 or for message in any other
 * case. isSuccess checks code, which stays 0 when the INFO branch ran or code could not be read.
 */
package com.dalrevex.sdk.service.replys.blue;

import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.LogcatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传光纤检测结果返回
 *
 */
public class UploadResultAddressReply extends BlueReplyBase {

    public int code;
    public String message;
    public String data;     //服务器返回数据
    public String info;     //非上传数据返回信息
    public boolean isSuccess;

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        //如果不是上传结果返回的数据
        if (receiveData.contains("INFO")) {
            info = CommonUtil.getValue("INFO", receiveData);
            LogcatUtil.d(info);

        } else {
            // 获取回传数据 json
            data = receiveData.substring(receiveData.indexOf("DATA:") + "DATA:".length()).trim();
            LogcatUtil.d(data);
            //解析服务器返回的json
            try {
                JSONObject jsonData = new JSONObject(data);
                code = jsonData.getInt("code");
                if (code == 200) {
                    // On success data is overwritten with the JSON's data string, replacing the
                    // raw body stored above.
                    data = jsonData.getString("data");
                } else {
                    message = jsonData.getString("message");
                }


            } catch (JSONException e) {
                // If getInt fails, code stays 0; if the data or message key is missing, code is
                // already set and data still holds the raw body.
                e.printStackTrace();
            }
            LogcatUtil.d(code + " " + data);
        }
    }

    @Override
    public boolean isSuccess() {
        // The flag latches, so once code has been 200 it stays true.
        if (code == 200) {
            isSuccess = true;
        }
        return isSuccess;
    }
}
