/*
 * Decodes the binary OTDR analysis result frame into public fields. Header values sit at fixed
 * byte offsets. Each table of twenty numbers is an 80-byte block copied from its own offset and
 * split into 4-byte values by parseInt or parseFloat. The one-byte type tables are copied in
 * directly. toString prints every field for logging.
 */
package com.dalrevex.sdk.service.replys.otdr;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.util.CalculationUtil;

import java.util.Arrays;

/**
 * 归一化后数据reply
 */

public class GetOtdrCalulationResultDataReply extends BlueReplyBase {

    /**
     * 获取到的原始测量数据参数
     */
    public short wavelength;
    /**
     * Decoded as a short and then widened, so raw values above 0x7FFF come out negative.
     */
    public int paramLen;   //ParamLen
    public short pulseWidth;
    public float Sample_freaq;   //Z每个点相邻样点距离；
    public float Index_N;     //折射率



    /**
     * 根据原始测量数据参数分析的反射事件
     */
    public int[] Event_Array = new int[20];   //最大20个事件信息
    public int[] Event_End_Array = new int[20];  //最大20个事件信息
    public float[] Event_Loss = new float[20];
    public byte[] Reflect_Type = new byte[20];  //反射类型0表示反射事件，1表示非反射事件
    public float[] Event_Hight = new float[20];
    /**
     * Read from a single signed byte, so its range is -128 to 127.
     */
    public int Valid_Num; //表示前面提取的测量结果的有效个数

    /**
     * 分析的拟合策略及反射分布画图数据
     */
    public byte[] Event_type = new byte[20];    //反射类型0#（正常菲涅尔事件），1#（拟合菲涅尔事件），2#（拟合线性衰耗事件），3#（拟合指数衰耗事件）
    public float[] Line_k = new float[20];
    public float[] Total_Loss = new float[20];

    /**
     * 结果输出数据
     */
    public int Link_Type; //测试状态【ILS（0）、OK（1）、SGLS NG（2）、BREAK（3）、OR（4）、LSC（5）】

    /**
     * The data parameter must hold at least 545 bytes, because the last block is copied from 465
     * to 544. Shorter input makes System.arraycopy throw.
     */
    @Override
    public void paseData(byte[] data) {
        super.paseData(data);
        // Wavelength uses bytes 9–10 and pulse width bytes 11–12. Byte 13 is skipped, and paramLen
        // comes from bytes 14–15.
        wavelength = CalculationUtil.bytesToShort(data[9], data[10]);
        pulseWidth = CalculationUtil.bytesToShort(data[11], data[12]);
        paramLen = CalculationUtil.bytesToShort(data[14], data[15]);
        byte[] freaq = new byte[4];
        // Sample spacing (bytes 16–19) and refractive index (bytes 20–23) are 4-byte floats
        // decoded by CalculationUtil.
        System.arraycopy(data, 16, freaq, 0, freaq.length);
        Sample_freaq = CalculationUtil.byteTofloat(freaq);
        byte[] indexN = new byte[4];
        System.arraycopy(data, 20, indexN, 0, indexN.length);
        Index_N = CalculationUtil.byteTofloat(indexN);

        // The blocks follow back to back: 80 bytes at 24, 104 and 184, then 20 single bytes at
        // 264, then 80 bytes at 284, which ends at 363. Each 80-byte block fills exactly 20 slots.
        byte[] eventArray = new byte[80];
        System.arraycopy(data, 24, eventArray, 0, eventArray.length);
        parseInt(eventArray, Event_Array);

        eventArray = new byte[80];
        System.arraycopy(data, 104, eventArray, 0, eventArray.length);
        parseInt(eventArray, Event_End_Array);

        eventArray = new byte[80];
        System.arraycopy(data, 184, eventArray, 0, eventArray.length);
        parseFloat(eventArray, Event_Loss);

        // Reflect types are raw bytes 264–283, copied straight into the field's own array with no
        // conversion.
        System.arraycopy(data, 264, Reflect_Type, 0, Reflect_Type.length);

        eventArray = new byte[80];
        System.arraycopy(data, 284, eventArray, 0, eventArray.length);
        parseFloat(eventArray, Event_Hight);

        // 有效个数与链路状态取自基类保存的数据
        Valid_Num = this.data[364];
        // Event types are bytes 365–384. Two float tables follow at 385 and 465, so the float data
        // ends at byte 544.
        System.arraycopy(data, 365, Event_type, 0, Event_type.length);

        eventArray = new byte[80];
        System.arraycopy(data, 385, eventArray, 0, eventArray.length);
        parseFloat(eventArray, Line_k);

        eventArray = new byte[80];
        System.arraycopy(data, 465, eventArray, 0, eventArray.length);
        parseFloat(eventArray, Total_Loss);

        // The link state is the single byte right after the last table, at index 545, widened with
        // its sign.
        Link_Type = this.data[545];


    }

    /**
     * At every fourth byte (i = 3, 7, …, 79) the four preceding bytes are packed in order into one
     * int at the next slot. An 80-byte source fills 20 slots. A source longer than four times
     * to.length would run past the end of to, and trailing bytes that do not make a full group are
     * ignored.
     */
    private void parseInt(byte[] from, int[] to) {
        int p = 0;
        for (int i = 0; i < from.length; i++) {
            if ((i + 1) % 4 == 0) {
                byte[] temp = new byte[4];
                temp[0] = from[i - 3];
                temp[1] = from[i - 2];
                temp[2] = from[i - 1];
                temp[3] = from[i];
                to[p] = CalculationUtil.byteArrayToInt(temp);
                p++;
            }
        }
    }

    /**
     * Uses the same grouping as parseInt but decodes with byteTofloat. For example, bytes 8–11 of
     * the block become to[2].
     */
    private void parseFloat(byte[] from, float[] to) {
        int p = 0;
        for (int i = 0; i < from.length; i++) {
            if ((i + 1) % 4 == 0) {
                byte[] temp = new byte[4];
                temp[0] = from[i - 3];
                temp[1] = from[i - 2];
                temp[2] = from[i - 1];
                temp[3] = from[i];
                to[p] = CalculationUtil.byteTofloat(temp);
                p++;
            }
        }
    }

    @Override
    public String toString() {
        // Each field goes on its own line, and arrays are printed with Arrays.toString.
        return "GetOtdrCalulationResultDataReply{" +
                "\nwavelength=" + wavelength +
                ",\nparamLen=" + paramLen +
                ",\npulseWidth=" + pulseWidth +
                ",\nSample_freaq=" + Sample_freaq +
                ",\nIndex_N=" + Index_N +
                ",\nEvent_Array=" + Arrays.toString(Event_Array) +
                ",\nEvent_End_Array=" + Arrays.toString(Event_End_Array) +
                ",\nEvent_Loss=" + Arrays.toString(Event_Loss) +
                ",\nReflect_Type=" + Arrays.toString(Reflect_Type) +
                ",\nEvent_Hight=" + Arrays.toString(Event_Hight) +
                ",\nValid_Num=" + Valid_Num +
                ",\nEvent_type=" + Arrays.toString(Event_type) +
                ",\nLine_k=" + Arrays.toString(Line_k) +
                ",\nTotal_Loss=" + Arrays.toString(Total_Loss) +
                ",\nLink_Type=" + Link_Type +
                '}';
    }
}
