/*
 * Holds small string checks. getValue pulls one KEY:value field out of a comma-separated line like
 * those the signals build. isIpAddressOrDomainName accepts a dotted IPv4 address or a host name
 * whose last label is letters only.
 */
package com.dalrevex.sdk.util;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

public class CommonUtil {
    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern DOMAIN = Pattern.compile(
            "([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}");

    /**
     * The value after "key:" in the first comma-separated field of text that starts with it, or
     * null when there is none.
     */
    public static String getValue(String key, String text) {
        if (text == null) return null;
        // A value that contains a comma is cut at it, and only the first match of a key counts.
        // For example, getValue("INFO", "CMD:1, INFO:0") gives 0 after trimming.
        for (String field : text.split(",")) {
            field = field.trim();
            if (field.startsWith(key + ":")) return field.substring(key.length() + 1);
        }
        return null;
    }

    public static boolean isIpAddressOrDomainName(String address) {
        if (address == null) return false;
        address = address.trim();
        return IP.matcher(address).matches() || DOMAIN.matcher(address).matches();
    }

    public static boolean isEmpty(EditText editText) {
        // Text made only of whitespace counts as empty.
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }
}
