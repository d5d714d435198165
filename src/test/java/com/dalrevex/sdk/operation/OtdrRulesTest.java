/*
 * Checks the OTDR side: ByteManager2 framing and checksum, the native curve join and event search
 * in JniUtils, and the request timeout of OtdrOperation. frame() finishes a zeroed buffer whose
 * payload fields the caller has already set. raw() turns a dB level into a trace sample, so the
 * expected curves and events can be written in dB.
 */
package com.dalrevex.sdk.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarero.fhp2.JniUtils;
import com.brarero.fhp2.model.GaborResultModel;
import com.brarero.fhp2.testing.Tester;
import com.dalrevex.sdk.bluetooth.ByteManager2;
import com.dalrevex.sdk.pojo.otdr.ODTRChartDTO;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrLinkTypeReply;
import com.dalrevex.sdk.util.CalculationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class OtdrRulesTest {

    @After
    public void tearDown() {
        Tester.stop();
    }

    /**
     * Writes 0x30 and 1, then the op, then the whole frame length as a big-endian int at 3 and a
     * CRC16 of bytes 9 onward at 7, so the payload must start at byte 9 to be covered.
     */
    private static byte[] frame(int op, ByteBuffer f) {
        byte[] b = f.array();
        f.put(0, (byte) 0x30).put(1, (byte) 1).put(2, (byte) op).putInt(3, b.length)
                .putShort(7, (short) CalculationUtil.crc16(b, 9, b.length));
        return b;
    }

    @Test
    public void framesAreCutParsedAndChecked() {
        byte[] link = frame(0, ByteBuffer.allocate(16).put(9, (byte) 2).putInt(10, 81151).putShort(14, (short) 1198));
        ByteManager2 parser = ByteManager2.getByteManager();
        // The two stray bytes before the frame do not stop it parsing, and five bytes are too few
        // to reach the length field, so nothing is returned yet.
        parser.putData(new byte[]{7, 7});
        parser.putData(Arrays.copyOf(link, 5));
        assertEquals(null, parser.paseData());
        parser.putData(Arrays.copyOfRange(link, 5, link.length));
        GetOtdrLinkTypeReply reply = (GetOtdrLinkTypeReply) parser.paseData();
        assertTrue(reply.isSuccess());
        assertEquals(2, reply.type);
        // Distance and loss come back divided by 100: 81151 gives 811.51 and 1198 gives 11.98.
        assertEquals(811.51, reply.distance, 1e-9);
        assertEquals(11.98, reply.loss, 1e-9);

        // Changing a payload byte after the checksum was written makes the check fail, and the
        // reply reports the failure instead of being dropped.
        link[15]++;
        parser.putData(link);
        assertFalse(parser.paseData().isSuccess());

        parser.putData(frame(1, ByteBuffer.allocate(546).putInt(28, 20).put(364, (byte) 3).put(545, (byte) 100)));
        GetOtdrCalulationResultDataReply result = (GetOtdrCalulationResultDataReply) parser.paseData();
        assertTrue(result.isSuccess());
        // In the 546-byte result frame, the int at 28 reads back as Event_Array[1], byte 364 as
        // Valid_Num and the last byte as Link_Type.
        assertEquals(20, result.Event_Array[1]);
        assertEquals(3, result.Valid_Num);
        assertEquals(100, result.Link_Type);
    }

    private static int raw(double dB) {
        // Samples count down from 65535 in thousandths of a dB, so raw(20) = 45535 and a higher dB
        // gives a smaller sample.
        return (int) Math.round(65535 - dB * 1000);
    }

    @Test
    public void curvesJoinWhereTheShortPulseDropsBelowTheAmplitude() {
        int[] shortPulse = new int[10];
        int[] longPulse = new int[10];
        for (int i = 0; i < 10; i++) {
            shortPulse[i] = raw(i < 6 ? 20 : 8);
            longPulse[i] = raw(i < 6 ? 26 : 16);
        }
        int[] out = new int[10];
        // The short pulse is kept while it reads 20 dB. Once it falls to 8 dB, below the 12000
        // amplitude, the output follows the long pulse lowered by the 6 dB gap between the curves,
        // so 16 dB becomes 10.
        JniUtils.curveJoint(shortPulse, longPulse, 10, out, 12000);
        int[] expected = new int[10];
        for (int i = 0; i < 10; i++) expected[i] = raw(i < 6 ? 20 : 10);
        assertArrayEquals(expected, out);
    }

    @Test
    public void eventsOfAKnownTraceAreFound() {
        int[] trace = new int[1000];
        Random noise = new Random(1);
        for (int i = 0; i < 1000; i++) {
            // The trace falls 0.0001 dB per point, drops 0.5 dB after point 100 and 1 dB from
            // point 400, has 5 dB spikes at 100 and 700, and past 700 is noise between 2 and 2.4
            // dB.
            double dB = 20 - 1e-4 * i - (i > 100 ? 0.5 : 0) - (i >= 400 ? 1 : 0);
            if (i == 100 || i == 700) dB += 5;
            trace[i] = raw(i > 700 ? 2 + 0.4 * noise.nextDouble() : dB);
        }
        GaborResultModel m = JniUtils.getGaborResult(1550, 5, trace, 1000, 0.0, 0.0, 0f, 0f, 0f, -81f, 400f, 1.4685f, 0);
        assertEquals(4, m.Valid_Num);
        assertArrayEquals(new byte[]{83, 70, 70, 69}, m.Event_type);
        // The events are the start, the reflective step at 100, the non-reflective step at 400 and
        // the reflective end at 700, as Reflect_Type confirms.
        assertArrayEquals(new int[]{0, 100, 400, 700}, m.Event_Array);
        assertArrayEquals(new byte[]{0, 1, 0, 1}, m.Reflect_Type);
        assertEquals(0.5, m.Event_Loss[1], 0.01);
        assertEquals(1.0, m.Event_Loss[2], 0.01);
        assertEquals(5, m.Event_Hight[1], 0.01);
        // The total at the end is 0.5 + 1.0 dB of steps plus 0.07 dB of slope over 700 points,
        // within the 0.01 tolerance.
        assertEquals(1.56, m.Total_Loss[3], 0.01);
    }

    @Test
    public void aReplyCancelsTheTimeoutAndSilenceEndsInIt() {
        Tester.start();
        Tester.connect();
        OtdrOperation operation = new OtdrOperation();
        List<String> calls = new ArrayList<>();
        operation.setLinkTypeListener(new OtdrOperation.LinkTypeListener() {
            public void linkType(int type, double distance, double loss) {
                calls.add("type " + type);
            }

            public void requestTimeOut() {
                calls.add("type timeout");
            }

            public void resultCheckFail() {
                calls.add("type check");
            }
        });
        operation.setOTDRChartListener(new OtdrOperation.OTDRChartListener() {
            public void testResult(List<ODTRChartDTO> list) {
                calls.add("chart " + list.size());
            }

            public void requestTimeOut() {
                calls.add("chart timeout");
            }

            public void resultCheckFail() {
                calls.add("chart check");
            }
        });
        operation.getLinkType();
        Tester.await(() -> calls.size() == 1);
        // Eleven seconds of main-looper time pass after the link-type reply with no timeout, so
        // the reply cancelled that timer; the silent chart request then ends in its own timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Tester.standIn.silent = true;
        operation.getOtdrChart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList("type 1", "chart timeout"), calls);
        operation.close();
    }
}
