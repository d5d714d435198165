/*
 * Turns raw tester samples into curves and event tables in plain Java. curveJoint splices a
 * short-pulse trace and a long-pulse trace into one curve. getGaborResult walks a trace sample by
 * sample, groups each unsteady stretch into an event, and fills a GaborResultModel. Both methods
 * are static and keep no state. Callers pass arrays at least count or len long.
 */
package com.brarero.fhp2;

import com.brarero.fhp2.model.GaborResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replaces the missing native analysis library with plain Java. Samples are the tester's raw
 * values: the level in dB is (65535 - sample) / 1000.
 */
public class JniUtils {
    /** A level change above this (dB from one sample to the next) is not plain fibre. */
    private static final float STEP = 0.02f;
    /** An event is over once the level has been still for this many samples. */
    private static final int QUIET = 8;

    /**
     * Joins the first (short-pulse) and second (long-pulse) curve into out (count samples) at
     * amplitude, a level in thousandths of a dB: the first curve is kept while it stays at or
     * above that level; from there on the second curve follows, shifted by the median difference
     * of the two curves before that point. The join moves back to where both curves agree, so an
     * event at the join is drawn by the second curve alone.
     */
    public static void curveJoint(int[] first, int[] second, int count, int[] out, int amplitude) {
        // join stops at the first sample whose level falls below amplitude. With amplitude 20000
        // (20 dB) and first-curve levels of 30, 25 and 18 dB, join is 2.
        int join = 0;
        while (join < count && 65535 - first[join] >= amplitude) join++;
        // The median is taken over the samples before the join, at least one of them, and never
        // past the end of either curve.
        int n = Math.min(Math.max(join, 1), Math.min(count, second.length));
        int[] diff = new int[n];
        for (int i = 0; i < n; i++) diff[i] = first[i] - second[i];
        Arrays.sort(diff);
        // diff[n / 2] is the upper median, so a single outlier does not move it: differences 40,
        // 50 and 300 give an offset of 50. An empty curve gives offset 0.
        int offset = n == 0 ? 0 : diff[n / 2];
        while (join > 0 && join < second.length && Math.abs(first[join] - second[join] - offset) > 100) join--;
        for (int i = 0; i < count; i++) {
            // Samples before the join, and any past the end of the second curve, come from the
            // first curve. The rest are the shifted second curve, clamped to 0..65535 so they
            // remain valid samples.
            out[i] = i < join || i >= second.length ? first[i] : Math.max(0, Math.min(65535, second[i] + offset));
        }
    }

    /**
     * Finds the events of the first len samples of data: 83 at the first sample; 70 wherever the
     * level leaves the fibre's slope and rises above it by more than reflectThreshold dB
     * (reflective, Reflect_Type 1) or ends more than lossThreshold dB lower; 69 at the event after
     * which the level lies within endThreshold dB of the noise floor (the mean of the last tenth
     * of the trace). Thresholds of 0 mean 0.5, 0.1 and 3 dB. Total_Loss runs from the level before
     * the first 70/69 event. The native library's other settings do not change the result here.
     */
    public static GaborResultModel getGaborResult(int waveLength, int pulseWidth, int[] data, int len,
            double reflectThreshold, double lossThreshold, float endThreshold, float startRange,
            float endRange, float backScatter, float sampleRate, float refractiveIndex, int mode) {
        // Zero or negative thresholds fall back to the defaults; a positive value such as 0.3 is
        // used as given.
        float reflect = reflectThreshold > 0 ? (float) reflectThreshold : 0.5f;
        float lossMin = lossThreshold > 0 ? (float) lossThreshold : 0.1f;
        float[] y = new float[len];
        // The floor is the mean of the last tenth of the trace, at least one sample: len 1000
        // averages y[900..999].
        int tail = Math.max(1, len / 10);
        float floor = 0;
        for (int i = 0; i < len; i++) {
            y[i] = (65535 - data[i]) / 1000f;
            if (i >= len - tail) floor += y[i] / tail;
        }
        // With a floor of 2.0 dB and endThreshold 0, endLevel is 5.0 dB. The first event whose
        // settled level is at or below it is the end.
        float endLevel = floor + (endThreshold > 0 ? endThreshold : 3f);
        // {type, index, reflective, loss, level behind, height}
        List<float[]> rows = new ArrayList<>();
        // Row 0 is the start event at the first level; with len 0 its level is 0.
        rows.add(new float[]{83, 0, 0, 0, len > 0 ? y[0] : 0, 0});
        for (int a = 0; a + 1 < len; a++) {
            // A step of at most STEP (0.02 dB) is plain fibre. The first larger step, from a to
            // a+1, opens an event.
            if (Math.abs(y[a + 1] - y[a]) <= STEP) continue;
            int b = a + 1;
            int still = 0;
            float peak = y[a];
            // Moves forward until QUIET consecutive still steps occur or the trace ends, tracking
            // the highest level. Any larger step resets the count, and b ends on the settled
            // sample.
            while (b + 1 < len && still < QUIET) {
                still = Math.abs(y[b + 1] - y[b]) <= STEP ? still + 1 : 0;
                peak = Math.max(peak, y[b]);
                b++;
            }
            // height is how far the event rose above the level before it. With y[a] at 10.0 and a
            // peak of 10.8, height is 0.8, which is reflective under the 0.5 default.
            float height = peak - y[a];
            boolean reflective = height > reflect;
            // When the settled level reaches endLevel, the end event is recorded at a+1 and the
            // scan stops, so nothing beyond it is reported.
            if (y[b] <= endLevel) {
                rows.add(new float[]{69, a + 1, reflective ? 1 : 0, 0, y[a], reflective ? height : 0});
                break;
            }
            // A non-reflective event is kept only if the level changed by at least lossMin in
            // either direction. 10.0 to 9.85 dB is a 0.15 dB loss and is kept under the 0.1
            // default; a rise gives a negative loss.
            if (reflective || Math.abs(y[a] - y[b]) >= lossMin) {
                rows.add(new float[]{70, a + 1, reflective ? 1 : 0, y[a] - y[b], y[b], reflective ? height : 0});
            }
            // The loop's a++ then makes a equal b, so scanning resumes at the settled sample
            // instead of re-reading the event.
            a = b - 1;
        }
        GaborResultModel model = new GaborResultModel();
        int n = rows.size();
        model.Valid_Num = n;
        model.Event_type = new byte[n];
        model.Reflect_Type = new byte[n];
        model.Event_Array = new int[n];
        model.Event_Loss = new float[n];
        model.Total_Loss = new float[n];
        model.Event_Hight = new float[n];
        // Level behind plus loss gives y[a] for both 70 and 69 rows, so start is the level just
        // before the first event. Each Total_Loss is start minus that event's level behind; with
        // only the start row, start is 0.
        float start = n > 1 ? rows.get(1)[4] + rows.get(1)[3] : 0;
        for (int i = 0; i < n; i++) {
            float[] row = rows.get(i);
            model.Event_type[i] = (byte) row[0];
            model.Event_Array[i] = (int) row[1];
            model.Reflect_Type[i] = (byte) row[2];
            model.Event_Loss[i] = round(row[3]);
            // The start row always gets a Total_Loss of 0.
            model.Total_Loss[i] = i == 0 ? 0 : round(start - row[4]);
            model.Event_Hight[i] = round(row[5]);
        }
        return model;
    }

    /**
     * Keeps three decimals: 0.12345 dB becomes 0.123.
     */
    private static float round(float dB) {
        return Math.round(dB * 1000) / 1000f;
    }
}
