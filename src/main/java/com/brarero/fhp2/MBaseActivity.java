/*
 * Registers a main-looper Handler with the ServiceEngine from onCreate until onDestroy. The
 * handler forwards each message to handleMessage, which subclasses override to react on the UI
 * thread.
 */
package com.brarero.fhp2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.service.ServiceEngine;

/**
 * A screen that hears what the service posts (link events, replies) while it lives.
 */
public class MBaseActivity extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MBaseActivity.this.handleMessage(msg);
        }
    };

    /**
     * Does nothing by default; it is always called on the main thread.
     */
    public void handleMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, and already queued messages are dropped, so nothing
        // reaches a destroyed screen.
        ServiceEngine.getServiceEngine().removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
