/*
 * Adds one flag on top of the parent's parsing so that callers on the EXT path need not unwrap the
 * RetObject.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;

/**
 * 添加宽带连接 reply of the EXT path; addSuccess tells whether the link was added.
 */
public class NewAddWanConfigInfoReply extends AddWanConfigInfoReply {
    public boolean addSuccess;

    @Override
    public void initData(String receiveData) {
        super.initData(receiveData);
        // The null check makes addSuccess false when the parent left no RetObject.
        addSuccess = getRetObject() != null && getRetObject().isSuccess();
    }
}
