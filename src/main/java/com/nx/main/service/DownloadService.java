/*
 * Downloads an APK from the url extra of a start intent and then installs it. onStartCommand
 * passes a non-empty url to startDownload, which allows one download at a time and saves to a
 * timestamped file in an lrjl folder on external storage. Progress is reported to onProgress.
 * DownloadCallback and InstallPoller lead to installApk, and toasts are posted through handler.
 */
package com.nx.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.nx.assist.AssistNative;
import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.HttpClientUtil;
import com.nx.main.utils.ProgressListener;

import java.io.File;

public class DownloadService extends Service implements ProgressListener {
    /**
     * Set when a download starts and cleared on failure or in installApk, so a second request
     * during a download only gets a toast.
     */
    boolean downloading = false;
    Handler handler = null;

    public void showToast(String msg) {
        handler.post(new ToastRunnable(this, msg));
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // Created in onCreate, so the toasts and InstallPoller checks posted through it run on the
        // thread that created the service.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startDownload(final String url) {
        if (!downloading) {
            downloading = true;
            showToast("开始下载并安装,请稍等");
            // The millisecond timestamp gives each download its own file name, so an earlier APK
            // is never overwritten.
            String apkName = "ad" + System.currentTimeMillis() + ".apk";
            try {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() +  File.separator + "lrjl";
                File srcDir = new File(path);
                if (!srcDir.exists()) {
                    srcDir.mkdir();
                }
                File f = new File(srcDir.getAbsolutePath(), apkName);

                HttpClientUtil.download(url, f.getAbsolutePath(), this, new DownloadCallback(this, f));
            } catch (Exception e) {
                // Any exception while preparing the folder or starting the request resets the
                // flag, so the user can retry.
                downloading = false;
                showToast("下载失败，请重试");
            }


        } else {
            showToast("下载中，请稍等");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                startDownload(url);
            }
        } catch (Exception e) {
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void installApk(String path) {
        downloading = false;
        AssistNative.installApk(this, path);
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize, boolean done) {
        Handler handler = AppInitializer.getProgressHandler();
        if (handler != null) {
            try {
                Message msg = handler.obtainMessage(0);
                // Percent done: 250 of 1000 bytes gives 25. A totalSize of 0 throws
                // ArithmeticException, which the empty catch swallows.
                msg.arg1 = (int) (bytesWritten * 100 / totalSize);
                msg.sendToTarget();
            } catch (Exception e) {
            }
        }
    }
}
