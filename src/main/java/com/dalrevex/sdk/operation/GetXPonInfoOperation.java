/*
 * Asks the tester for its PON state and reports the answer, or reports a failure after 3000 ms.
 * The handler is registered with ServiceEngine at construction and stays until close. Any
 * GetXPonInfoReply that arrives in that time reaches the listener, whether or not start asked for
 * it.
 */
package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;

/**
 * Reads the PON state (connection type, LoID state, received power) once per start().
 */
public class GetXPonInfoOperation extends BaseOperation {
    private GetXPonInfoListener getXPonInfoListener;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives with no listener set leaves the failure timer armed.
            if (msg.obj instanceof GetXPonInfoReply && getXPonInfoListener != null) {
                handler.removeCallbacks(failRunnable);
                XPonInfo xPonInfo = ((GetXPonInfoReply) msg.obj).getxPonInfo();
                // A reply that yields no XPonInfo is also reported as a failure.
                if (xPonInfo != null) getXPonInfoListener.onSuccess(xPonInfo);
                else getXPonInfoListener.onFaile();
            }
        }
    };
    /**
     * No answer within 3000 ms counts as a failure.
     */
    private Runnable failRunnable = new Runnable() {
        @Override
        public void run() {
            if (getXPonInfoListener != null) getXPonInfoListener.onFaile();
        }
    };

    public GetXPonInfoOperation() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void setGetXPonInfoListener(GetXPonInfoListener getXPonInfoListener) {
        this.getXPonInfoListener = getXPonInfoListener;
    }

    public void start() {
        // Calling start again restarts the 3000 ms window rather than arming a second timer.
        handler.removeCallbacks(failRunnable);
        handler.postDelayed(failRunnable, 3000);
        ServiceEngine.getServiceEngine().sendDataToService(new GetXPonInfoSignal());
    }

    @Override
    public void close() {
        // Drops the pending timer and any queued replies; after removeHandler, no more replies
        // arrive.
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface GetXPonInfoListener {
        void onSuccess(XPonInfo xPonInfo);

        void onFaile();
    }
}
