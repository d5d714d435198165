/*
 * Keeps string settings in one private SharedPreferences file through a single process-wide
 * instance. init(Context) must run before getInstance(), which returns null until then; later init
 * calls keep the first context. Values are written with apply(), and a missing key reads back as
 * an empty string.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private static final String TAG = "jiangshutestengine";
    private static volatile PreferenceManager mInstance; // 声明一个静态对象
    private static SharedPreferences mSharedPreferences;

    private Context context;

    public static PreferenceManager getInstance() {
        return mInstance;
    }

    private PreferenceManager(Context context) {
        this.context = context;
        mSharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (mInstance == null) {
            synchronized (PreferenceManager.class) {
                if (mInstance == null) { // 双重锁定，保证线程安全单例
                    mInstance = new PreferenceManager(context);
                }
            }
        }

    }

    /**
     * 非空判断
     */
    public void setValue(String key, String value) {
        if (context == null || mSharedPreferences == null) {
            return;
        }

        LogcatUtil.d("设置当前状态" + value);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getValue already sees the new value.
        editor.apply();
    }

    /**
     * 非空判断
     */
    public String getValue(String key) {
        if (context == null || mSharedPreferences == null) {
            return "";
        }
        return mSharedPreferences.getString(key, "");
    }
}
