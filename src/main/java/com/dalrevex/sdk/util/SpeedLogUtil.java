/*
 * Writes timestamped lines to a log file in the speed-log directory. Each init() opens a new file
 * named from the current time; write() prefixes each line with the time and does nothing before
 * init() or after close(). Failures to open or write are printed and otherwise ignored.
 */
package com.dalrevex.sdk.util;

import android.app.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpeedLogUtil {

    private static SpeedLogUtil speedLogUtil = new SpeedLogUtil();
    private FileOutputStream fileOutputStream;
    private String fileName;

    public static SpeedLogUtil getSpeedLogUtil() {
        return speedLogUtil;
    }

    public void init(Application application) {
        // '/' and ':' of the timestamp are not allowed in a file name
        fileName = getFileName().replace('/', '-').replace(':', '-') + ".log";
        try {
            fileOutputStream = new FileOutputStream(new File(FileManagerUtils.getSpeedLogFilePath(), fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void write(String str) {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.write((getFileName() + ":" + str + "\n").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so a later write() is skipped and a second close() does nothing.
            fileOutputStream = null;
        }
    }

    private String getFileName() {
        // 'SS' prints the milliseconds with at least two digits, so 5 ms gives '05' and 123 ms
        // gives '123'.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SS");
        return sdf.format(new Date(System.currentTimeMillis()));
    }


}
