/*
 * A single shared instance keeps the application context and posts each toast to the main looper,
 * so callers on worker threads need no handler of their own.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread; init(context) must run first (the app's Application does it).
 */
public class ToastUtil {
    private static final ToastUtil toastUtil = new ToastUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public static ToastUtil getInstance() {
        return toastUtil;
    }

    public void init(Context context) {
        // The application context outlives any activity, so holding it does not keep a screen
        // alive.
        this.context = context.getApplicationContext();
    }

    public void toastShowS(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public void toastShowL(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private void show(String msg, int duration) {
        // Before init, toasts are dropped without notice.
        if (context == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
