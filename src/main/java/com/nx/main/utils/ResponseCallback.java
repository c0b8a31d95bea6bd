package com.nx.main.utils;

import android.util.Log;

import java.io.IOException;

/**
 * Adapts a raw HTTP callback to the swapped-convention string callback.
 */
final class ResponseCallback implements HttpClient.HttpCallback {
    final HttpClientUtil.HttpCallback callback;

    ResponseCallback(HttpClientUtil.HttpCallback listener) {
        callback = listener;

    }

    @Override
    public void onFailure(HttpClient.HttpRequest request, IOException e) {
        Log.i("NX", "rep err:" + e.toString());
        if (callback != null) {
            // A network error is delivered through onSuccess as the exception text.
            callback.onSuccess(e.toString());
        }
    }

    @Override
    public void onResponse(HttpClient.HttpRequest request, HttpClient.HttpResponse response) throws IOException {
        String res = response.body().string();
        if (callback != null) {
            // A response body of any status is delivered through onFailure.
            callback.onFailure(res);
        }
    }
}
