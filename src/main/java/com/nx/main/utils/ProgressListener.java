/*
 * Callback for byte progress on a response body, given with the total length and whether reading
 * is finished.
 */
package com.nx.main.utils;

public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
