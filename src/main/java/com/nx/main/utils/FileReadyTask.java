package com.nx.main.utils;

class FileReadyTask implements Runnable {
    final ScriptDownloadCallback owner;

    FileReadyTask(ScriptDownloadCallback owner) {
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
