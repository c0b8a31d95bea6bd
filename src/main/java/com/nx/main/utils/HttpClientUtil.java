/*
 * Thin wrappers around OkHttp. fetch issues a GET that reports through ResponseCallback. download
 * saves a file through FileDownloadCallback, with a ProgressInterceptor built from the progress
 * listener. Both use enqueue, so results come back asynchronously and not on the calling thread.
 */
package com.nx.main.utils;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求工具类
 */
public class HttpClientUtil {

    public static void fetch(String url, HttpCallback output_cb) {
        try {
            // The client uses a 10 s connect timeout, a 20 s read timeout and a 10 s write
            // timeout, and does not retry on connection failure.
            OkHttpClient httpClient = buildClient(true, 20, 10);
            Request.Builder requestBuilder = new Request.Builder();
            try{
                requestBuilder.removeHeader("User-Agent");
            }catch(Exception ignored){
            }
            // Replaces the default User-Agent with a fixed desktop browser string.
            requestBuilder.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:0.9.4)");
            requestBuilder.url(url);
            requestBuilder.method("GET", null);
            // If buildClient returned null, this line throws, and the catch below reports the
            // failure.
            httpClient.newCall(requestBuilder.build()).enqueue(new ResponseCallback(output_cb));
        }
        catch (Exception e) {
            Log.i("NX", "rep err:"+e.toString());
            // Failures from this catch reach the caller on its own thread, with an empty string as
            // the error.
            if (output_cb != null) {
                output_cb.onFailure("");
            }
        }
    }

    /**
     * 构建 HTTP 客户端
     */
    private static OkHttpClient buildClient(boolean trustAllCerts, int readTimeoutSec, int writeTimeoutSec) {
        // buildClient returns null when building fails, so callers must handle a null client.
        OkHttpClient client = null;
        try {
            if (trustAllCerts) {
                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                builder.connectTimeout(10L, TimeUnit.SECONDS);
                builder.readTimeout(readTimeoutSec, TimeUnit.SECONDS);
                builder.writeTimeout(writeTimeoutSec, TimeUnit.SECONDS);
                builder.retryOnConnectionFailure(false);
                client = builder.build();
            } else {
                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                builder.connectTimeout(10L, TimeUnit.SECONDS);
                builder.readTimeout(readTimeoutSec, TimeUnit.SECONDS);
                builder.writeTimeout(writeTimeoutSec, TimeUnit.SECONDS);
                builder.retryOnConnectionFailure(false);
                client = builder.build();
            }
        } catch (Exception ignored) {
            client = null;
        }
        return client;
    }

    /**
     * 下载文件
     */
    public static void download(String remoteUrl, String localPath, ProgressListener progressListener, HttpCallback callback) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        // A 2000 s read timeout lets a slow transfer run for a long time before it is cut off.
        builder.readTimeout(2000L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        // Progress reporting goes through this interceptor, which receives the caller's listener
        // here.
        builder.addInterceptor(new ProgressInterceptor(progressListener));

        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(remoteUrl);
        // Asks the server to close the connection after this response instead of keeping it alive.
        requestBuilder.addHeader("Connection", "close");
        client.newCall(requestBuilder.build()).enqueue(new FileDownloadCallback(localPath, callback));
    }

    public interface HttpCallback {
        void onSuccess(String result);
        void onFailure(String error);
    }
}
