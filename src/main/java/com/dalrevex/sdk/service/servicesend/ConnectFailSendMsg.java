package com.dalrevex.sdk.service.servicesend;

/**
 * The link could not be made.
 */
public class ConnectFailSendMsg implements IServiceSendMsg {
}
