/*
 * Replaces each response's body with a ProgressResponseBody tied to the given listener, so
 * progress is reported as the caller reads the body rather than inside the interceptor.
 */
package com.nx.main.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 重写拦截器的拦截方法
 */
final class ProgressInterceptor implements Interceptor {
    final ProgressListener listener;

    ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        //获得响应
        Response originalResponse = chain.proceed(chain.request());
        // newBuilder keeps the status and headers of the original response; only the body is
        // swapped.
        Response.Builder builder = originalResponse.newBuilder();
        //替换"body"
        builder.body(new ProgressResponseBody(originalResponse.body(), listener));

        return builder.build();

    }
}
