/*
 * Waits until AppInitializer.isReady is true, re-posting itself every 500 ms on the activity's
 * handler, then installs the downloaded file using its absolute path.
 */
package com.nx.main.utils;

class FileReadyTask implements Runnable {
    final ApkDownloadCallback owner;

    FileReadyTask(ApkDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (AppInitializer.isReady()) {
            owner.activity.installApk(owner.file.getAbsolutePath());
            return;
        }
        owner.activity.handler.postDelayed(this, 500L);
    }
}
