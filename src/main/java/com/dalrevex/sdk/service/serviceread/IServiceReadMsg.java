package com.dalrevex.sdk.service.serviceread;

/**
 * What callers hand to ServiceEngine.sendDataToService: link requests and signals.
 */
public interface IServiceReadMsg {
}
