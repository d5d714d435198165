/*
 * Declares a single end() callback that carries no data.
 */
package com.dalrevex.sdk.operation;

public interface OnResultListener {
    void end();
}
