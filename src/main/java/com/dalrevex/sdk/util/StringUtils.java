/*
 * Text helpers for device replies: decoding \xHH-escaped UTF-8 back to text, turning bytes into
 * text or hex, picking values out of comma-separated 'KEY:value' lists, and rendering iwconfig
 * output as small HTML. converUTF8ToString finds each run of escapes and passes its hex digits to
 * convertUTF8ToString, and iwconfigParse cuts each field out with the private substring.
 */
package com.dalrevex.sdk.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    /**
     * 转换utf8
     */
    public static String converUTF8ToString(String errorMsg) {
        while (isContains(errorMsg)) {
            // The run of \xHH escapes that starts here is one piece of UTF-8 text, of any length.
            int start = errorMsg.indexOf("\\x"), end = start;
            // Each step takes '\x' plus two hex digits, so 'a\xE4\xB8\xAD b' gives the run
            // '\xE4\xB8\xAD', whose three bytes are decoded together.
            while (errorMsg.startsWith("\\x", end) && end + 4 <= errorMsg.length()
                    && errorMsg.substring(end + 2, end + 4).matches("[0-9a-fA-F]{2}")) {
                end += 4;
            }
            // If the first '\x' is not followed by two hex digits, the loop stops and leaves it
            // and any later escapes as they are.
            if (end == start) {
                break;
            }
            String str = errorMsg.substring(start, end);
            String s = str.replace("\\x", "");
            String text = convertUTF8ToString(s);
            // replace() swaps every copy of the same run at once; bytes that are not valid UTF-8
            // come back as replacement characters.
            errorMsg = errorMsg.replace(str, text);
        }
        return errorMsg;
    }

    public static boolean isContains(String errorMsg) {
        if (errorMsg.contains("\\x")) {
            return true;
        }
        return false;
    }


    /**
     * 十六进制的utf-8编码转换为文字
     */
    public static String convertUTF8ToString(String utfString) {
        if (utfString == null || utfString.equals("")) {
            return null;
        }

        try {
            utfString = utfString.toUpperCase();
            // An odd trailing digit is ignored, so 'ABC' gives the single byte 0xAB; a non-hex
            // digit makes parseInt throw NumberFormatException, which is not caught here.
            int total = utfString.length() / 2;

            byte[] ch = new byte[total];
            int k = 0;
            for (int i = 0; i < total; i++) {
                ch[i] = (byte) Integer.parseInt(
                        utfString.substring(k, k + 2), 16);//每两个字符转换成一个字节
                k = k + 2;
            }
            return new String(ch, 0, ch.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return utfString;
        }
    }

    /**
     * 字节数组转字符串
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Only an all-zero buffer counts as empty; text followed by zero padding keeps the
        // trailing '\0' characters.
        if (bytesIsEmpty(bytes)) {
            return "";
        }
        return new String(bytes);
    }

    /**
     * 判断字节数组全部是0
     */
    public static boolean bytesIsEmpty(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return true;
        }
        int j = 0;
        for (byte b : bytes) {
            if (b == 0) {
                j++;
            }
        }
        return j == bytes.length;
    }


    /**
     * 字节数组转16进制 可用于日志
     */
    public static String bytesToHexString(byte[] bytes) {
        String str = "";
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 gives 'ff', and 0x0A is
                // padded to '0a'; null or empty input gives null, not an empty string.
                str = Integer.toHexString(bytes[i] & 0xFF);
                if (str.length() < 2) {
                    sb.append(0);
                }
                sb.append(str);
            }
            return sb.toString();
        }
        return null;
    }

    public static String getSpeedValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0 Mbps";
        }
        // Returns the text after the first ':', e.g. 'SPEED:12 Mbps' gives '12 Mbps'; without a
        // ':', indexOf gives -1 and the whole string is returned.
        return value.substring(value.indexOf(":") + 1);
    }

    /**
     * 截取字段
     */
    public static String getValue(String value, String key) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        String[] split = value.split(",");
        for (String data : split) {
            // The key may occur anywhere in the field, not only before the ':', and the first
            // matching field wins, so key 'SIZE' matches 'BUFFERSIZE:64'.
            if (data.contains(key)) {
                return data.substring(data.indexOf(":") + 1);
            }
        }
        return "";
    }

    public static String iwconfigParse(String value) {
        StringBuilder sb = new StringBuilder();
        // Output is empty unless the text contains ESSID; each field is the text between its label
        // and the label that follows it in iwconfig output, and the protocol is read between
        // 'wlan0' and 'ESSID'.
        if (value.contains("ESSID")) {
            sb.append("<strong>");
            sb.append("ESSID:" + substring(value, "ESSID:", "Nickname"));
            sb.append("</strong><br>");

            if (value.contains("IEEE")) {
                sb.append("协议:" + substring(value, "wlan0", "ESSID"));
                sb.append("<br>");
            }

            if (value.contains("Frequency")) {
                sb.append("频率：" + substring(value, "Frequency:", "Access Point"));
                sb.append("<br>");
            }

            if (value.contains("Bit Rate")) {
                sb.append("速率：" + substring(value, "Bit Rate:", "Sensitivity"));
                sb.append("<br>");
            }

            if (value.contains("Signal level")) {
                sb.append("信号强度：" + substring(value, "Signal level=", "Noise"));
                sb.append("<br>");
            }

            if (value.contains("Access Point")) {
                sb.append("MAC地址：" + substring(value, "Access Point: ", "Bit Rate"));
                sb.append("<br>");
            }


        }
        return sb.toString().trim();
    }

    private static String substring(String value, String start, String end) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return "";
        }
        // Uses the first match of each marker and returns empty when the end marker comes before
        // the text after start; e.g. 'ESSID:net Nickname' with 'ESSID:' and 'Nickname' gives
        // 'net'.
        int first = value.indexOf(start) + start.length();
        int last = value.indexOf(end);
        if (first > last) {
            return "";
        }
        return value.substring(first, last).trim();
    }

    /**
     * 是否是十六进制数据
     */
    public static boolean isHexData(byte[] buf) {
        for (byte b : buf) {
            // A byte counts as text only if it lies from '%' up to 127, or is CR or LF; a space,
            // '!' to '$', other control bytes and any byte from 0x80 up (negative when signed)
            // make the data hex, and an empty array gives false.
            if (((b >= (byte) '%') || (b == '\r') || (b == '\n')) && (b <= (byte) 127)) {
                continue;
            }

            return true;
        }
        return false;
    }

    /**
     * 使用String的getBytes()方法得到byte[]，再把byte[]转化成16进制表示
     */
    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            // Each byte becomes two uppercase hex digits and a space, high nibble first, so 'AB'
            // gives '41 42' after the trailing space is trimmed.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }


    public static String getProperty() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        return sb.toString();
    }

    public static String getProperty1() {
        return "\n";
    }

}
