package com.dalrevex.sdk.service.servicesend;

/**
 * The link is up.
 */
public class ConnectSuccessSendMsg implements IServiceSendMsg {
}
