/*
 * Streams an OkHttp response body into the file at path and reports the outcome to an optional
 * HttpCallback. A network failure reports the exception text. A finished copy reports "ok" through
 * onSuccess. Any exception while opening or copying reports an empty string through onFailure.
 * Both streams are closed in finally, and errors from closing them are ignored.
 */
package com.nx.main.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class FileDownloadCallback implements Callback {
    final String path;
    final HttpClientUtil.HttpCallback callback;

    FileDownloadCallback(String string, HttpClientUtil.HttpCallback listener) {
        path = string;
        callback = listener;
    }

    @Override
    public void onFailure(Call request, IOException e) {
        if (callback != null) {
            callback.onFailure(e.toString());
        }
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        Log.i("NX", "download success");
        int len;
        byte[] buf = new byte[2048];
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = response.body().byteStream();
            File file = new File(path);
            fos = new FileOutputStream(file);
            // read returns up to 2048 bytes per call and -1 at the end, so only the first len
            // bytes of buf are written; a 5000-byte body is copied as chunks of 2048, 2048 and
            // 904.
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            Log.i("NX", "download success");
            if (callback != null) {
                callback.onSuccess("ok");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NX", "download failed : " + e.getMessage());
            if (callback != null) {
                // Any exception, including file-open errors, reports through onFailure with an
                // empty string.
                callback.onFailure("");
            }
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ignored) {
            }
        }
    }
}
