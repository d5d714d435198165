/*
 * Sets itself as the process-wide handler for uncaught exceptions. On a crash, it writes the
 * thread name and stack trace to a timestamped file in the crash folder, then hands the crash to
 * the handler that was in place before.
 */
package com.dalrevex.sdk.util;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the trace of an uncaught exception to a file, then hands it to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler crashHandler = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return crashHandler;
    }

    public void init(Application application) {
        // The check stops a second init from saving this handler as its own predecessor, which
        // would make it call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Milliseconds in the name keep two crashes in the same second from sharing a file.
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
        File file = new File(FileManagerUtils.getCrashLogFilePath(), "crash-" + name + ".log");
        try (PrintStream out = new PrintStream(new FileOutputStream(file))) {
            out.println("thread: " + thread.getName());
            throwable.printStackTrace(out);
        } catch (Exception e) {
            LogcatUtil.d(e);
        }
        // A failure to write the file is only logged above, so the previous handler still runs.
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
    }
}
