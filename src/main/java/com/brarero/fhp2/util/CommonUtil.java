/*
 * Static checks of typed addresses: empty text, a dotted IPv4 address, or a domain name. Each
 * check treats null as false, or as empty, and must match the whole string.
 */
package com.brarero.fhp2.util;

import java.util.regex.Pattern;

/**
 * Checks of typed text (the app's own; the SDK has its own CommonUtil).
 */
public class CommonUtil {
    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Labels are 1-63 letters, digits or inner hyphens. The last label must be 2-63 letters, so
     * example.c fails.
     */
    private static final Pattern DOMAIN = Pattern.compile(
            "([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * An IPv4 address in dotted decimal, e.g. 192.168.1.1.
     */
    public static boolean isIpAddress(String text) {
        return text != null && IP.matcher(text).matches();
    }

    /**
     * A host name of dotted labels ending in a letter label, e.g. www.example.com.
     */
    public static boolean isNetworkDomain(String text) {
        return text != null && DOMAIN.matcher(text).matches();
    }
}
