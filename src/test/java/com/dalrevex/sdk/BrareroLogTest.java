/*
 * Checks the SDK's logging switches. openLog and closeLog decide whether LogcatUtil writes under
 * the "dalrevex" tag, and after setCrashLog an uncaught exception on another thread is expected to
 * appear as a trace file.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.util.FileManagerUtils;
import com.dalrevex.sdk.util.LogcatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrareroLogTest {

    @Test
    public void openLogAndCloseLogSwitchTheOutput() {
        Brarero.getInstance().openLog();
        LogcatUtil.d("shown");
        Brarero.getInstance().closeLog();
        LogcatUtil.e("hidden");
        // Only the debug line written while logging was open reaches the log; the error written
        // after closeLog is dropped.
        assertEquals(1, ShadowLog.getLogsForTag("dalrevex").size());
        assertEquals("shown", ShadowLog.getLogsForTag("dalrevex").get(0).msg);
    }

    @Test
    public void crashLogWritesTheTraceOfAnUncaughtException() throws Exception {
        Brarero.getInstance().setCrashLog(RuntimeEnvironment.getApplication());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("tester gone");
        }, "worker");
        thread.start();
        // join returns only after the thread has died, and its uncaught exception is handled
        // before that, so the crash file exists before the folder is listed.
        thread.join();
        File[] logs = FileManagerUtils.getCrashLogFilePath().listFiles();
        // Exactly one file is expected, so the folder must hold no earlier crash log.
        assertEquals(1, logs.length);
        String trace = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(trace.contains("worker") && trace.contains("IllegalStateException: tester gone"));
    }
}
