package com.nx.sdk;

class DownloadTask implements Runnable
{
    final UpdateInfo info;
    final AppUpdater updater;

    DownloadTask(AppUpdater updater, UpdateInfo info)
    {
        this.updater = updater;
        this.info = info;
    }

    public void run()
    {
        updater.downloadApk(info.url, info.md5);
    }
}
