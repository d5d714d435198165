/*
 * Rebuilds newline-ended text lines from chunks split anywhere: putData appends, and paseData cuts
 * off complete lines and asks ResponseManager for a reply until one yields it. All methods lock
 * the single shared instance, so appending and cutting never interleave.
 */
package com.dalrevex.sdk.bluetooth;

import com.dalrevex.sdk.netty.ResponseManager;
import com.dalrevex.sdk.service.replys.IReply;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects text chunks and hands each complete line to ResponseManager.
 */
public class ByteManager {
    private static final ByteManager byteManager = new ByteManager();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final ResponseManager responseManager = new ResponseManager();

    public static ByteManager getByteManager() {
        return byteManager;
    }

    public synchronized void putData(byte[] data) {
        buffer.write(data, 0, data.length);
    }

    /**
     * Whether a line has begun and not yet ended.
     */
    public synchronized boolean hasPartialLine() {
        return buffer.size() > 0;
    }

    /**
     * The reply of the next complete line, or null when no complete line gives one. Lines
     * ResponseManager does not know are skipped.
     */
    public synchronized IReply paseData() {
        while (true) {
            byte[] bytes = buffer.toByteArray();
            int end = 0;
            while (end < bytes.length && bytes[end] != '\n') end++;
            if (end == bytes.length) return null;
            // The bytes after the newline are written back, so a following partial line survives;
            // for example "A\nB" leaves "B".
            buffer.reset();
            buffer.write(bytes, end + 1, bytes.length - end - 1);
            // The line keeps its '\n'. A '\n' byte never occurs inside a multi-byte UTF-8
            // character, so cutting there never splits one.
            String line = new String(bytes, 0, end + 1, StandardCharsets.UTF_8);
            // Blank lines are dropped without asking ResponseManager.
            if (line.trim().isEmpty()) continue;
            IReply reply = responseManager.putData(line);
            if (reply != null) return reply;
        }
    }
}
