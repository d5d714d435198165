/*
 * initData receives the reply text, and each implementation parses it into its own fields.
 */
package com.dalrevex.sdk.service.replys;

/**
 * A reply of the tester, built from the text it sent.
 */
public interface IReply {
    void initData(String receiveData);
}
