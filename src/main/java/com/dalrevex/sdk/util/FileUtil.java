/*
 * Private paths resolve against the folder saved by init, and other paths go through getFile.
 * Reading yields a list of UTF-8 lines, or null. Writing replaces the file's content and only logs
 * failures.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    private static File filesDir;

    /**
     * Keeps the app's own files folder, which other apps cannot read.
     */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    /**
     * The path of a file in the app's own files folder.
     */
    public static String getPrivatePath(String name) {
        // Before init, filesDir is null, and new File(null, name) gives just name, a path relative
        // to the working directory.
        return new File(filesDir, name).getPath();
    }

    /**
     * A path under /sdcard/ is taken in the external storage directory, which /sdcard names on
     * the device.
     */
    public static File getFile(String path) {
        if (path.startsWith("/sdcard/")) {
            // substring(8) drops the eight characters of /sdcard/, so /sdcard/a/b.txt becomes
            // a/b.txt inside the external directory.
            return new File(Environment.getExternalStorageDirectory(), path.substring(8));
        }
        return new File(path);
    }

    /**
     * The file's lines, or null when it cannot be read.
     */
    public static List<String> readFileByLines(String path) {
        File file = getFile(path);
        // A missing path or a folder gives null rather than an empty list, so callers can tell no
        // file apart from an empty one.
        if (!file.isFile()) return null;
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            LogcatUtil.d(e);
            return null;
        }
        return lines;
    }

    /**
     * Replaces the file's content, making its folders first.
     */
    public static void writeFile(String path, String content) {
        File file = getFile(path);
        file.getParentFile().mkdirs();
        // FileOutputStream empties an existing file before the new content is written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogcatUtil.d(e);
        }
    }
}
