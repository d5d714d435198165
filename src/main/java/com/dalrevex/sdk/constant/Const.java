/*
 * flags and getSpeedAddress are plain static fields that a caller can reassign, and
 * Speed2Operation compares a test's url with getSpeedAddress by equals.
 */
package com.dalrevex.sdk.constant;

/**
 * Fixed values of the SDK.
 */
public class Const {
    /**
     * Auto-connect picks the first bonded device whose name holds one of these.
     */
    public static String[] flags = {"FHP2"};

    /**
     * Where the tester asks for a speed test address when the caller gives none.
     */
    public static String getSpeedAddress = "http://speedtest.example.com/speed/pda/address";

    /**
     * The tester's TCP link when no setting names another (settings socket_host, socket_port).
     */
    public static final String SOCKET_HOST = "192.168.1.1";
    public static final int SOCKET_PORT = 8899;
}
