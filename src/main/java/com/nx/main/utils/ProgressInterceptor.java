package com.nx.main.utils;

import java.io.IOException;

/**
 * 重写拦截器的拦截方法
 */
final class ProgressInterceptor implements HttpClient.Interceptor {
    final ProgressListener listener;

    ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override public HttpClient.HttpResponse intercept(Chain chain) throws IOException {
        //获得响应
        HttpClient.HttpResponse originalResponse = chain.proceed(chain.request());
        HttpClient.HttpResponse.Builder builder = originalResponse.newBuilder();
        //替换"body"
        builder.body(new ProgressResponseBody(originalResponse.body(), listener));

        return builder.build();

    }
}
