/*
 * Builds the upload line by reading the public fields of a Parameter and an AverageResult. The
 * fields are read when getSignal runs, not at construction, so later changes to either object show
 * up in the line.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.AverageResult;
import com.dalrevex.sdk.Parameter;
import com.dalrevex.sdk.constant.CmdMessage;

/**
 * Asks the tester to upload the averages of a test, with the caller's Parameter, to the server at
 * its url; the server's JSON comes back after "DATA:" (UploadResultAddressReply).
 */
public class UploadResultSignal extends BaseSignal {
    private Parameter parameter;
    private AverageResult averageResult;

    public UploadResultSignal(Parameter parameter, AverageResult averageResult) {
        this.parameter = parameter;
        this.averageResult = averageResult;
    }

    @Override
    public String getSignal() {
        // Every field is always present, in this fixed order, and values go through Java string
        // conversion. For example, a null city gives CITY:null.
        return "CMD:" + CmdMessage.MSG_UPLOAD_RESULT.getValue() + ",ADDRESS:" + parameter.url
                + ",ACCOUNT:" + parameter.account + ",PASSWORD:" + parameter.password
                + ",ORDER:" + parameter.order + ",INITIATIONORDER:" + parameter.initiationOrder
                + ",INITIATIONTIME:" + parameter.initiationTime + ",UP:" + parameter.up
                + ",CITY:" + parameter.city + ",MODE:" + parameter.mode
                + ",AVERAGESPEED:" + averageResult.averageSpeed + ",MAXSPEED:" + averageResult.maxSpeed;
    }
}
