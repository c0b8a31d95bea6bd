/*
 * Waits on the download service's handler until AppInitializer reports it is ready to install,
 * checking again every 500 ms. It then installs the file that its DownloadCallback saved.
 */
package com.nx.main.service;

import com.nx.main.utils.AppInitializer;

class InstallPoller
implements Runnable {
    final DownloadCallback callback;

    InstallPoller(DownloadCallback downloadCallback) {
        this.callback = downloadCallback;
    }

    @Override
    public void run() {
        if (AppInitializer.isReadyForInstall()) {
            this.callback.service.installApk(this.callback.file.getAbsolutePath());
        } else {
            // not ready yet, check again shortly
            this.callback.service.handler.postDelayed(this, 500);
        }
    }
}
