/*
 * Keeps only the text under the SPEED key of one interval line; the rest of the line is dropped.
 */
package com.dalrevex.sdk;

import com.dalrevex.sdk.util.StringUtils;

/**
 * One interval of a speed test, from a line "CMD:20,INFO:0,SPEED:12.50 Mbps".
 */
public class SpeedResult {
    public String speed;

    public SpeedResult(String line) {
        speed = StringUtils.getValue(line, "SPEED");
    }
}
