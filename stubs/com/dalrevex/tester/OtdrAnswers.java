/*
 * Part of the tester stand-in (see TesterStandIn): the OTDR answers. It simulates one fibre (the
 * events below) and answers each request 0x30 0x01 op with a frame built from it: op 0 the far-end
 * state, 1 its own analysis, 2 and 3 the short- and long-pulse curves, 4 the level at which the
 * curves are to be joined. Frame: 0x30 0x01 op, length (int), CRC-16/XMODEM of the payload, payload.
 */
package com.dalrevex.tester;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class OtdrAnswers {
    static final int SAMPLES = 4000;
    /** Metres between samples (400 MHz, index 1.4685) and fibre loss per sample (0.35 dB/km). */
    static final double SPACING = 299792458.0 / (2 * 1.4685 * 400e6);
    static final double FIBRE = 0.35e-3 * SPACING;
    /** Short (5 ns) and long (20 ns) pulse: backscatter level at the start, noise floor, event width in samples. */
    private static final double[][] PULSE = {{20, 8, 4}, {20 + 10 * Math.log10(4), 6, 16}};
    /**
     * The simulated fibre, in order: {sample index, loss dB, reflection height dB above the short
     * pulse's backscatter (0: none)}. The last event is the far end.
     */
    public final List<double[]> events = new CopyOnWriteArrayList<>(Arrays.asList(
            new double[]{20, 0.3, 10},
            new double[]{800, 0.5, 0},
            new double[]{1400, 10.5, 0},
            new double[]{2600, 0.4, 10},
            new double[]{3200, 0, 11}));
    /** When set, the next frame goes out with a wrong check. */
    public volatile boolean corruptNext;

    void answer(int op, TesterStandIn.Link link) {
        if (op == 0) {
            int end = events.size() - 1;
            link.send(frame(0, ByteBuffer.allocate(16).put(9, (byte) linkType())
                    .putInt(10, (int) Math.round((events.get(end)[0] - events.get(0)[0]) * SPACING * 100))
                    .putShort(14, (short) Math.round(lossTo(end) * 100))));
        } else if (op == 1) {
            link.send(frame(1, result()));
        } else if (op == 2 || op == 3) {
            link.send(frame(op, curve(PULSE[op - 2])));
        } else if (op == 4) {
            // the short pulse is trusted while it stays 4 dB above its noise floor
            link.send(frame(4, ByteBuffer.allocate(13).putInt(9, (int) ((PULSE[0][1] + 4) * 1000))));
        }
    }

    /** 1 the ONU's connector, 2 a mirror, 3 a break, 4 nothing beyond the front; +99: clean the front connector. */
    private int linkType() {
        double[] end = events.get(events.size() - 1);
        int type = events.size() == 1 ? 4 : end[2] == 0 ? 3 : end[2] >= 14 ? 2 : 1;
        return events.get(0)[1] > 0.5 ? type + 99 : type;
    }

    /** dB from before the front connector to behind event k (the far end: before it). */
    private double lossTo(int k) {
        double loss = FIBRE * (events.get(k)[0] - events.get(0)[0]);
        for (int i = 0; i <= k && i < events.size() - 1; i++) loss += events.get(i)[1];
        return loss;
    }

    /** The calculation result, at the offsets GetOtdrCalulationResultDataReply reads. */
    private ByteBuffer result() {
        ByteBuffer f = ByteBuffer.allocate(546).putShort(9, (short) 1550).putShort(11, (short) 5)
                .putShort(14, (short) SAMPLES).putFloat(16, (float) SPACING).putFloat(20, 1.4685f);
        int n = events.size();
        f.put(364, (byte) (n + 1)).put(365, (byte) 83).put(545, (byte) linkType());
        for (int k = 1; k <= n; k++) {
            double[] e = events.get(k - 1);
            f.putInt(24 + 4 * k, (int) e[0]).putInt(104 + 4 * k, (int) (e[0] + PULSE[0][2]))
                    .putFloat(184 + 4 * k, k == n ? 0 : (float) e[1]).put(264 + k, (byte) (e[2] > 0 ? 1 : 0))
                    .putFloat(284 + 4 * k, (float) e[2]).put(365 + k, (byte) (k == n ? 69 : 70))
                    .putFloat(385 + 4 * k, 0.35f).putFloat(465 + 4 * k, (float) lossTo(k - 1));
        }
        return f;
    }

    /**
     * One curve: the backscatter falls with the fibre and steps down over each event's width; a
     * reflection adds a peak that fades over the same width; behind the far end, and wherever the
     * signal is below it, lies the noise floor. Raw samples: 65535 - dB * 1000.
     */
    private ByteBuffer curve(double[] pulse) {
        Random noise = new Random(Math.round(pulse[2]));
        double gain = pulse[0] - PULSE[0][0];
        ByteBuffer f = ByteBuffer.allocate(9 + 2 * SAMPLES);
        for (int i = 0; i < SAMPLES; i++) {
            double level = pulse[0] - FIBRE * i;
            double peak = 0;
            for (double[] e : events) {
                double j = i - e[0];
                if (j < 0) break;
                double part = Math.min(1, (j + 1) / pulse[2]);
                level -= e == events.get(events.size() - 1) ? (level - pulse[1] + 1) * part : e[1] * part;
                if (j < pulse[2] && e[2] > gain) peak = (e[2] - gain) * (1 - j / pulse[2]);
            }
            double dB = level > pulse[1] ? level + 0.005 * (2 * noise.nextDouble() - 1)
                    : pulse[1] + 0.3 * (2 * noise.nextDouble() - 1);
            f.putShort(9 + 2 * i, (short) Math.round(65535 - (dB + peak) * 1000));
        }
        return f;
    }

    private byte[] frame(int op, ByteBuffer f) {
        byte[] bytes = f.array();
        int crc = 0;
        for (int i = 9; i < bytes.length; i++) {
            crc ^= (bytes[i] & 0xff) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        if (corruptNext) {
            corruptNext = false;
            crc = ~crc;
        }
        f.put(0, (byte) 0x30).put(1, (byte) 0x01).put(2, (byte) op).putInt(3, bytes.length)
                .putShort(7, (short) crc);
        return bytes;
    }
}
