/*
 * Gives the speed-log and crash-log folders under external storage, creating each on every call if
 * it is absent; mkdirs does nothing when the folder exists.
 */
package com.dalrevex.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the SDK's own files on external storage.
 */
public class FileManagerUtils {

    public static File getSpeedLogFilePath() {
        return getDir("dalrevex/speedlog");
    }

    public static File getCrashLogFilePath() {
        return getDir("dalrevex/crash");
    }

    private static File getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }
}
