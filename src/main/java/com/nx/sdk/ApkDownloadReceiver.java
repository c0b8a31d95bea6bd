/*
 * Handles a download-complete broadcast by reading the expected download id and file name from the
 * "lrdcfg" preferences and ignoring broadcasts for other downloads. For the matching download it
 * queries DownloadManager for the status. On success it installs the file from the public
 * Downloads directory through SdkUtils.installApk; on failure it shows a message through
 * AdManager.
 */
package com.nx.sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * APK 下载完成后的广播接收器
 */
public class ApkDownloadReceiver extends BroadcastReceiver {
    private DownloadManager downloadManager;
    private long apkId;
    private String apkFileName;

    public ApkDownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra yields -1, and a missing stored id yields 0, so the two
        // defaults never match each other.
        long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        //如果key在preference中不存在，默认返回0
        SharedPreferences preferences=context.getSharedPreferences("lrdcfg",Context.MODE_PRIVATE);
        // These are read again on every broadcast, so they must be saved under these keys before
        // the download finishes.
        apkId=preferences.getLong("apkId",0);
        apkFileName=preferences.getString("apkLoadUrl","");
        Log.i("NX","ApkDownloadReceiver => onReceive=>"+apkFileName);
        // 匹配此广播的id
        if (completeDownLoadId == this.apkId) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // 开始查询状态
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(completeDownLoadId);
            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor.moveToFirst()) {
                    // An empty cursor, as when the download entry no longer exists, skips this
                    // block and does nothing.
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            AdManager.getInstance().showMessage("下载失败");
                            break;
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        // Downloads that are still in progress need no action here.
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // The value stored under "apkLoadUrl" is used as a file name relative
                            // to the public Downloads directory.
                            File apkPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), apkFileName);
                            SdkUtils.installApk(context, apkPath.getAbsolutePath());
                            break;
                    }
                }
            } finally {
                // The cursor is closed even if reading the status throws.
                cursor.close();
            }
        }
    }

}
