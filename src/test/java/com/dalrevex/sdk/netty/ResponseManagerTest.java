/*
 * Feeds reply text straight into ResponseManager and through the shared ByteManager buffer,
 * checking which reply class each line becomes and that a line is parsed only once it is whole.
 */
package com.dalrevex.sdk.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.bluetooth.ByteManager;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * How reply lines become reply objects: the CMD and EXT tables and running text.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseManagerTest {

    @Test
    public void linesAreSortedByTagAndNumber() {
        ResponseManager responseManager = new ResponseManager();
        assertTrue(responseManager.putData("CMD:1,INFO:0,LOID:abc\n") instanceof GetLoIdInfoReply);
        // CMD:5 and EXT:5 share a number but come from different tables: CMD gives the plain
        // AddWanConfigInfoReply, EXT gives its New subclass.
        AddWanConfigInfoReply add = (AddWanConfigInfoReply) responseManager.putData("CMD:5,INFO:0\n");
        assertFalse(add instanceof NewAddWanConfigInfoReply);
        assertTrue(add.getRetObject().isSuccess());
        assertTrue(responseManager.putData("EXT:5,INFO:0\n") instanceof NewAddWanConfigInfoReply);
        assertTrue(responseManager.putData("CMD:49,INFO:0,DATA: 1  10.0.0.1\n") instanceof StringReply);
        // A line with no tag still becomes a StringReply, while a tag whose number is in neither
        // table yields null.
        assertTrue(responseManager.putData("PPP session is 3\n") instanceof StringReply);
        assertNull(responseManager.putData("CMD:99,INFO:0\n"));
        assertNull(responseManager.putData("EXT:1,INFO:0\n"));
    }

    @Test
    public void aLineSplitAcrossChunksIsParsedOnceWhole() {
        ByteManager byteManager = ByteManager.getByteManager();
        byte[] line = "CMD:1,INFO:0,LOID:已注册的\n".getBytes(StandardCharsets.UTF_8);
        // Cut inside a multi-byte character.
        byteManager.putData(java.util.Arrays.copyOfRange(line, 0, 25));
        // The first 18 bytes are ASCII and each of the four characters takes three UTF-8 bytes, so
        // byte 25 falls inside the third character; with no newline yet, nothing is parsed.
        assertNull(byteManager.paseData());
        byteManager.putData(java.util.Arrays.copyOfRange(line, 25, line.length));
        GetLoIdInfoReply reply = (GetLoIdInfoReply) byteManager.paseData();
        assertEquals("已注册的", reply.getLoIdInfo().getLoId());
        // Nothing is left buffered after the line, so a further call yields null.
        assertNull(byteManager.paseData());
    }
}
