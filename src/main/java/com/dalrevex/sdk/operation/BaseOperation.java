/*
 * Gives every operation a close() that does nothing unless overridden.
 */
package com.dalrevex.sdk.operation;

/**
 * Base of the SDK operations: close() releases what an operation holds.
 */
public class BaseOperation {
    public void close() {
    }
}
