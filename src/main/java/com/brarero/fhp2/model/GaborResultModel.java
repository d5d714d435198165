/*
 * Plain holder filled by JniUtils.getGaborResult: parallel arrays with one index per event, index
 * 0 being the start event. toString prints every field for logging.
 */
package com.brarero.fhp2.model;

import java.util.Arrays;

/**
 * Events found in an OTDR trace (JniUtils.getGaborResult); the first Valid_Num entries of each
 * array hold them, named as in GetOtdrCalulationResultDataReply.
 */
public class GaborResultModel {
    /**
     * getGaborResult sizes every array to exactly this count, so every entry it fills is valid.
     */
    public int Valid_Num;
    /** 83 start, 70 event, 69 end */
    public byte[] Event_type;
    /** 1 reflective */
    public byte[] Reflect_Type;
    /** sample index of each event */
    public int[] Event_Array;
    /** dB */
    public float[] Event_Loss;
    /** dB, from the start of the link to behind the event */
    public float[] Total_Loss;
    /** height of the reflection above the backscatter, dB */
    public float[] Event_Hight;

    /**
     * Arrays.toString prints null for an array that was never set, so a fresh model prints without
     * throwing.
     */
    @Override
    public String toString() {
        return "GaborResultModel{Valid_Num=" + Valid_Num +
                ", Event_type=" + Arrays.toString(Event_type) +
                ", Reflect_Type=" + Arrays.toString(Reflect_Type) +
                ", Event_Array=" + Arrays.toString(Event_Array) +
                ", Event_Loss=" + Arrays.toString(Event_Loss) +
                ", Total_Loss=" + Arrays.toString(Total_Loss) +
                ", Event_Hight=" + Arrays.toString(Event_Hight) + '}';
    }
}
