package com.nx.main.service;

import com.nx.main.utils.AppInitializer;

/**
 * Reposts itself every 5 s. Nothing in this class stops it.
 */
class HeartbeatRunnable implements Runnable {
    final MainService service;

    HeartbeatRunnable(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppInitializer.sendHeartbeat(service);
        service.mainHandler.postDelayed(this, 5000);
    }
}
