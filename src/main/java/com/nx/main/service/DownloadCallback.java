/*
 * Ends one download started by DownloadService: a failure clears the downloading flag so another
 * request can start and shows a toast, while a success hands the saved file to an InstallPoller on
 * the service's handler.
 */
package com.nx.main.service;

import com.nx.main.utils.HttpClientUtil;

import java.io.File;

class DownloadCallback
implements HttpClientUtil.HttpCallback {
    final DownloadService service;
    final File file;

    DownloadCallback(DownloadService downloadService, File file) {
        this.service = downloadService;
        this.file = file;
    }

    @Override
    public void onFailure(String message) {
        this.service.downloading = false;
        this.service.showToast("下载失败，请重试");
    }

    @Override
    public void onSuccess(String message) {
        this.service.handler.post(new InstallPoller(this));
    }
}
