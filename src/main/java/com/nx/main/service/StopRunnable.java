package com.nx.main.service;

class StopRunnable implements Runnable {
    final ScriptLoadCallback owner;

    StopRunnable(ScriptLoadCallback scriptLoadCallback) {
        this.owner = scriptLoadCallback;
    }

    @Override
    public void run() {
        this.owner.service.getLoadState();
    }
}
