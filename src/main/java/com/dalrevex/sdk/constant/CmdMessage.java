/*
 * Operations match answer lines by building the prefix "CMD:" + getValue() + ",", so MSG_PING
 * matches lines that start with "CMD:27,". The numbers are the tester's own and have gaps, so they
 * must not be derived from ordinal().
 */
package com.dalrevex.sdk.constant;

/**
 * The number after "CMD:" (or "EXT:") of each command of the tester.
 */
public enum CmdMessage {
    MSG_GET_LOID_INFO(1),
    MSG_SET_LOID_INFO(2),
    MSG_GET_XPON_INFO(3),
    MSG_GET_WAN_CONFIG_INFO(4),
    MSG_ADD_WAN_CONFIG_INFO(5),
    MSG_DELETE_WAN_CONFIG_INFO(6),
    MSG_UPDATE_WAN_CONFIG_INFO(7),
    MSG_GET_WAN_STATUS(8),
    MSG_GET_PPPOE_STATUS(9),
    MSG_CLEAR(10),
    MSG_SET_SWITCH_MODE(11),
    MSG_SWITCH_CAT_MODE(12),
    MSG_GET_DEVICE_INFO(13),
    MSG_START_HTTP_SPEEDTEST(20),
    MSG_GET_SPEED_ADDRESS(21),
    MSG_UPLOAD_RESULT(22),
    MSG_PING(27),
    MSG_INTERRUPT_PING(28),
    MSG_GET_ROUTE(30),
    MSG_GET_IFCONFIG(31),
    MSG_TRACEROUTE_GET(49),
    MSG_INTERRUPT_TRACEROUTE(50),
    MSG_DHCP_START(62),
    MSG_INTERRUPT_DHCP(63),
    MSG_PPPOE_START(64),
    MSG_INTERRUPT_PPPOE(65),
    MSG_SPEEDTEST_105(66),
    MSG_INTERRUPT_SPEEDTEST(67);

    private final int value;

    CmdMessage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
