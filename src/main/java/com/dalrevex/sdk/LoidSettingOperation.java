/*
 * Sends one SetLoIdInfoSignal at a time and reports its result to the listener on the main thread.
 * setLoid raises isSetting, and the handler, registered with ServiceEngine in the constructor,
 * reacts only while that flag is up. It passes on the reply's success, or reports failure when a
 * no-link message arrives. close must be called when done, because only close undoes the
 * constructor's registration.
 */
package com.dalrevex.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.servicesend.UnConnectSendMsg;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;

/**
 * 功能：设置Loid、Loid密码、SN码以及SN码密码
 */
public class LoidSettingOperation {
    private LoidSetListener setLoidListener;
    /**
     * True from setLoid until the first reply or no-link message, so each request yields at most
     * one setResult and unrelated messages are ignored.
     */
    private boolean isSetting;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isSetting || setLoidListener == null) return;
            if (msg.obj instanceof SetLoIdInfoReply) {
                isSetting = false;
                setLoidListener.setResult(((SetLoIdInfoReply) msg.obj).getRetObject().isSuccess());
            } else if (msg.obj instanceof UnConnectSendMsg) {
                // With no link the write fails.
                isSetting = false;
                setLoidListener.setResult(false);
            }
        }
    };

    public LoidSettingOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void setSetLoidListener(LoidSetListener setLoidListener) {
        this.setLoidListener = setLoidListener;
    }

    /**
     * Writes the fields of loIdInfo that are set.
     */
    public void setLoid(LoIdInfo loIdInfo) {
        // Raised before sending so that a fast reply is not ignored.
        isSetting = true;
        ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loIdInfo));
    }

    public void close() {
        isSetting = false;
        // Queued messages are dropped and the flag cleared before unregistering, so no setResult
        // follows close.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface LoidSetListener {
        void setResult(boolean success);
    }
}
