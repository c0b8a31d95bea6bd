package com.nx.main.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Adapts a raw HTTP callback to the string callback.
 */
final class ResponseCallback implements Callback {
    final HttpClientUtil.HttpCallback callback;

    ResponseCallback(HttpClientUtil.HttpCallback listener) {
        callback = listener;

    }

    @Override
    public void onFailure(Call request, IOException e) {
        Log.i("NX", "rep err:" + e.toString());
        if (callback != null) {
            // A network error is delivered through onFailure as the exception text.
            callback.onFailure(e.toString());
        }
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        String res = response.body().string();
        if (callback != null) {
            // A response body of any status is delivered through onSuccess.
            callback.onSuccess(res);
        }
    }
}
