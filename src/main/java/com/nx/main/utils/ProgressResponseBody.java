/*
 * Wraps an OkHttp response body so that reading it reports progress. Length and type come straight
 * from the wrapped body, source() layers a ProgressSource over the real source, and that source
 * posts what-1 messages to this body's handler. The handler runs on the main looper and forwards
 * each ProgressModel to the listener, so listener calls happen on the main thread whatever thread
 * reads the body.
 */
package com.nx.main.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * 带进度提醒的响应体
 */
public class ProgressResponseBody extends ResponseBody {
    //实际的待包装响应体
    private ResponseBody responseBody;
    //进度回调接口
    private ProgressListener listener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;
    Handler handler;

    /**
     * 构造函数，赋值
     *
     * @param responseBody 待包装的响应体
     * @param listener     回调接口
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
        if (handler == null) {
            handler = new ProgressHandler();
        }
    }

    /** 重写调用实际的响应体的contentLength */
    @Override
    public long contentLength() {
        // Per the ResponseBody contract this is -1 when the wrapped body's length is unknown.
        return responseBody.contentLength();
    }

    /** 重写调用实际的响应体的contentType */
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }
    /** 重写进行包装source */
    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated source() calls share one buffer and one running byte
        // count.
        if (bufferedSource == null) {
            //包装
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    /** 包装 */
    private Source wrapSource(Source source) {
        return new ProgressSource(this,source);
    }

    class ProgressHandler extends Handler {

        public ProgressHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    // With a null listener the update is dropped without error.
                    if (listener != null) {
                        listener.onProgress(progressModel.getBytesRead(), progressModel.getContentLength(), progressModel.isDone());
                    }
                    break;
            }
        }
    }
}
