package com.dalrevex.sdk.service.servicesend;

/**
 * What the service posts to the registered handlers about the link.
 */
public interface IServiceSendMsg {
}
