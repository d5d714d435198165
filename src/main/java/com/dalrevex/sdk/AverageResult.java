/*
 * Parses the two speeds out of one result line with StringUtils.getValue and keeps them as
 * strings, not numbers.
 */
package com.dalrevex.sdk;

import com.dalrevex.sdk.util.StringUtils;

/**
 * The end of a speed test, from a line "CMD:20,INFO:0,AVERAGESPEED:12.50 Mbps,MAXSPEED:14.00 Mbps".
 */
public class AverageResult {
    public String averageSpeed;
    public String maxSpeed;

    public AverageResult(String line) {
        averageSpeed = StringUtils.getValue(line, "AVERAGESPEED");
        maxSpeed = StringUtils.getValue(line, "MAXSPEED");
    }
}
