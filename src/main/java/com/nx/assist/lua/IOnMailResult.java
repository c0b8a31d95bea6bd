/*
 * Callback pair that reports whether a queued mail send succeeded or failed, and gives the error
 * text on failure.
 */
package com.nx.assist.lua;

public interface IOnMailResult {
    void onSuccess();
    void onFailed(String errMsg);
}
