/*
 * Wraps the SDK's FileUtil for list files and adds a writer for saved data. writeFile joins the
 * list with newlines, one entry per line. readFileByLines turns a null from the SDK into an empty
 * list so callers can iterate without a check.
 */
package com.brarero.fhp2.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's files: lists of saved addresses (one per line) and saved curves.
 */
public class FileUtil {

    /**
     * The file's lines; an empty list when it cannot be read.
     */
    public static List<String> readFileByLines(String path) {
        List<String> lines = com.dalrevex.sdk.util.FileUtil.readFileByLines(path);
        return lines == null ? new ArrayList<>() : lines;
    }

    public static void writeFile(String path, List<String> lines) {
        // An empty list writes an empty string, and no newline follows the last entry.
        com.dalrevex.sdk.util.FileUtil.writeFile(path, TextUtils.join("\n", lines));
    }

    /**
     * Writes data to a new file fileName in dir, making the folder first.
     */
    public static void saveDataToFile(Context context, String data, String dir, String fileName)
            throws IOException {
        File folder = com.dalrevex.sdk.util.FileUtil.getFile(dir);
        // Throws IOException when the folder neither exists nor can be created.
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("mkdirs " + folder);
        // FileOutputStream replaces any file with this name, and try-with-resources closes it even
        // when write throws.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            // Written as UTF-8, whatever the platform's default charset is.
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}
