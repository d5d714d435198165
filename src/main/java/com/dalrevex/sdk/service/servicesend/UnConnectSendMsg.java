package com.dalrevex.sdk.service.servicesend;

/**
 * A signal was not sent: there is no link.
 */
public class UnConnectSendMsg implements IServiceSendMsg {
}
