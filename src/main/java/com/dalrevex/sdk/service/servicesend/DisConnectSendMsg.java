package com.dalrevex.sdk.service.servicesend;

/**
 * The link ended.
 */
public class DisConnectSendMsg implements IServiceSendMsg {
}
