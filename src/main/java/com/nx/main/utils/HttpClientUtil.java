package com.nx.main.utils;

import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * 网络请求工具类
 */
public class HttpClientUtil {

    public static void fetch(String url, HttpCallback output_cb) {
        try {
            Iu4e28L.u4e28u4e28LLlI1 httpClient = buildClient(true, 20, 10);
            Iu4e28L.l1IIi1u4e28.IL1Iii_2 requestBuilder = new Iu4e28L.l1IIi1u4e28.IL1Iii_2();
            try{
                requestBuilder.IL1Iii("User-Agent");
            }catch(Exception ignored){
            }
            requestBuilder.IL1Iii("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:0.9.4)");
            requestBuilder.ILil(url);
            requestBuilder.IL1Iii("GET", (Iu4e28L.u4e28iIu4e28u4e28LLl)null);
            httpClient.IL1Iii(requestBuilder.IL1Iii()).IL1Iii(new ResponseCallback(output_cb));
        }
        catch (Exception e) {
            Log.i("NX", "rep err:"+e.toString());
            if (output_cb != null) {
                output_cb.onSuccess("");
            }
        }
    }

    /**
     * 构建 HTTP 客户端
     */
    private static Iu4e28L.u4e28u4e28LLlI1 buildClient(boolean trustAllCerts, int readTimeoutSec, int writeTimeoutSec) {
        Iu4e28L.u4e28u4e28LLlI1 client = null;
        try {
            if (trustAllCerts) {
                Iu4e28L.u4e28u4e28LLlI1.IL1Iii_2 builder = new Iu4e28L.u4e28u4e28LLlI1().LlLI1();
                builder.IL1Iii(10L, TimeUnit.SECONDS);
                builder.ILil(readTimeoutSec, TimeUnit.SECONDS);
                builder.I1I(writeTimeoutSec, TimeUnit.SECONDS);
                builder.IL1Iii(false);
                client = builder.IL1Iii();
            } else {
                Iu4e28L.u4e28u4e28LLlI1.IL1Iii_2 builder = new Iu4e28L.u4e28u4e28LLlI1().LlLI1();
                builder.IL1Iii(10L, TimeUnit.SECONDS);
                builder.ILil(readTimeoutSec, TimeUnit.SECONDS);
                builder.I1I(writeTimeoutSec, TimeUnit.SECONDS);
                builder.IL1Iii(false);
                client = builder.IL1Iii();
            }
        } catch (Exception ignored) {
            client = null;
        }
        return client;
    }

    /**
     * 下载文件
     */
    public static void post(String remoteUrl, String localPath, ProgressListener progressListener, HttpCallback callback) {
        Iu4e28L.u4e28u4e28LLlI1.IL1Iii_2 builder = new Iu4e28L.u4e28u4e28LLlI1().LlLI1();
        builder.IL1Iii(10L, TimeUnit.SECONDS);
        builder.ILil(2000L, TimeUnit.SECONDS);
        builder.I1I(20L, TimeUnit.SECONDS);
        builder.IL1Iii(false);
        builder.IL1Iii(new ProgressInterceptor(progressListener));

        Iu4e28L.u4e28u4e28LLlI1 client = builder.IL1Iii();
        Iu4e28L.l1IIi1u4e28.IL1Iii_2 requestBuilder = new Iu4e28L.l1IIi1u4e28.IL1Iii_2();
        requestBuilder.ILil(remoteUrl);
        requestBuilder.IL1Iii("Connection", "close");
        client.IL1Iii(requestBuilder.IL1Iii()).IL1Iii(new FileDownloadCallback(localPath, callback));
    }

    public interface HttpCallback {
        void onSuccess(String result);
        void onFailure(String error);
    }
}
