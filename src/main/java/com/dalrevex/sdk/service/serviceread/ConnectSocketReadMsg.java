package com.dalrevex.sdk.service.serviceread;

/**
 * Asks for the TCP link to the tester.
 */
public class ConnectSocketReadMsg implements IServiceReadMsg {
}
