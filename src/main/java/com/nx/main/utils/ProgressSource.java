/*
 * Counts the bytes that pass through the wrapped source. After every read it posts a ProgressModel
 * to the owning body's main-thread handler, holding the running total, the body's length and a
 * done flag.
 */
package com.nx.main.utils;

import android.os.Message;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

class ProgressSource extends ForwardingSource {
    long totalBytesRead = 0;
    final ProgressResponseBody outer;

    ProgressSource(ProgressResponseBody outer, Source source) {
        super(source);
        this.outer = outer;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        //increase total bytesRead
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        //update progress on UI thread
        Message message = Message.obtain();
        message.what = 1;
        message.obj = new ProgressModel(totalBytesRead,
                outer.contentLength(),
                totalBytesRead == outer.contentLength());
        outer.handler.sendMessage(message);
        return bytesRead;
    }
}
