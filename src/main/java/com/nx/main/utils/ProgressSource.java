package com.nx.main.utils;

import android.os.Message;

import java.io.IOException;

class ProgressSource extends StreamKit.ForwardingSource {
    long totalBytesRead = 0;
    final ProgressResponseBody outer;

    ProgressSource(ProgressResponseBody outer, StreamKit.Source source) {
        super(source);
        this.outer = outer;
    }

    @Override
    public long read(StreamKit.Buffer sink, long byteCount) throws IOException {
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
