package com.nx.assist;

/**
 * Single int code handed back; its meaning depends on the caller.
 */
public interface IntCallback {
    void onResult(int code);
}
