/*
 * Reads the app's own version name from the package manager, returning an empty string when the
 * package lookup fails.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogcatUtil.d(e);
            return "";
        }
    }
}
