/*
 * Mutable result that SocketUtil.parseLine fills and the reply classes read; success is false and
 * message is null until they are set.
 */
package com.dalrevex.sdk.pojo.socket;

/**
 * Result of a reply line: INFO 0 is success, otherwise MESSAGE says why.
 */
public class RetObject {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
