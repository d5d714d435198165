/*
 * Holds one OTDR command: an operation type plus either a one-byte message type or a prebuilt
 * message array, with optional data and a reserved field. getHead builds a three-byte header from
 * two fixed bytes and the operation code. getSignal returns only the reserved bytes. Which fields
 * are filled depends on the constructor used: getMessage returns null after the byte-type
 * constructor, and getMessageType returns 0 after the array one.
 */
package com.dalrevex.sdk.service.signal.blue.otdr;

import com.dalrevex.sdk.service.serviceread.IServiceReadMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * blue OTDR 指令基类
 *
 */
public class OTDRBaseSignal implements IBaseSignal, IServiceReadMsg {
    //是否有数据
    private boolean isAddData = false;
    //操作类型
    private int operationType;
    // 类型
    private byte messageType;
    //数据
    private byte[] data;

    /**
     * messageData stays null with this constructor.
     */
    public OTDRBaseSignal(int operType, byte signalType) {
        this.operationType = operType;
        this.messageType = signalType;
    }

    /**
     * Stores the given array reference as is and leaves messageType at 0.
     */
    public OTDRBaseSignal(int operType, byte[] signal) {
        this.operationType = operType;
        this.messageData = signal;

    }

    // 添加数据
    public void setData(byte[] data) {
        this.data = data;
        isAddData = true;
    }

    private byte[] getData() {
        return data;
    }


    /**
     * 获取信息类型
     */
    public byte getMessageType() {
        return messageType;
    }

    /**
     * 操作类型
     *
     */
    private byte getOperationType() {
        // Maps 0–5 to the same byte and any other value, such as 7 or -1, to 0, so the header's
        // operation byte is always in 0–5.
        if (operationType == 0)
            return 0;
        if (operationType == 1)
            return 1;
        if (operationType == 2)
            return 2;
        if (operationType == 3)
            return 3;
        if (operationType == 4)
            return 4;
        if (operationType == 5)
            return 5;
        else
            return 0;
    }

    /**
     * 获取操作类型
     */
    public int getOperation() {
        // Returns the raw int, so values outside 0–5 come back unchanged, unlike the header byte.
        return operationType;
    }

    /**
     * 获取预留字段
     *
     */
    public byte[] getRetain() {
        // A null or empty reserved array is replaced by four zero bytes and kept. A non-empty
        // array of any length is returned as set.
        if (reserved == null || reserved.length == 0) {
            reserved = new byte[4];
            reserved[0] = 0x00;
            reserved[1] = 0x00;
            reserved[2] = 0x00;
            reserved[3] = 0x00;
        }
        return reserved;
    }

    /**
     * 预留
     */
    private byte[] reserved;

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }

    /**
     * 获取头部信息
     *
     */
    public byte[] getHead() {
        // write(int) keeps only the low 8 bits and declares no IOException, so no try is needed.
        // For operation 2 the header is 30 01 02.
        @SuppressWarnings("resource")
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head1());         //字头1
        out.write(head2());         //字头2
        out.write(getOperationType());//操作状态
        return out.toByteArray();
    }

    /**
     * 获取通用指令
     *
     */
    @Override
    public byte[] getSignal() {
        @SuppressWarnings("resource")
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try is needed because write(byte[]) is declared on OutputStream to throw
        // IOException.
        try {
            out.write(getRetain());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public byte[] getMessage() {
        return messageData;
    }

    private byte[] messageData;


    /**
     * Return hex string
     *
     * @param bytearray byte array
     * @return hex string
     */
    public String bytesToHexString(byte[] bytearray) {
        // Gives two uppercase hex digits per byte, zero-padded; for example {0x0A, 0xFF} gives
        // 0AFF.
        StringBuffer strbuf = new StringBuffer(bytearray.length);
        String sTemp;
        for (int i = 0; i < bytearray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bytearray[i]);
            if (sTemp.length() < 2)
                strbuf.append(0);
            strbuf.append(sTemp.toUpperCase());
        }
        return strbuf.toString();
    }


    /**
     * First header byte, used by getHead ahead of head2 and the operation code.
     */
    private byte head1() {
        return 0x30;
    }

    private byte head2() {
        return 0x01;
    }


}
