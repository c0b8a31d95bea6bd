package com.nx.main.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nx.main.service.MainService;

/**
 * Gives the activity its service handle and registers the activity as the service's load listener.
 */
class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast only works while the service runs in this process and returns a
        // MainService.LocalBinder.
        this.activity.serviceController = ((MainService.LocalBinder) service).getService();
        this.activity.serviceController.setLoadListener(this.activity);
    }

    /**
     * serviceController is left set after a disconnect, so later calls can reach a stale service.
     */
    public void onServiceDisconnected(ComponentName name) {
    }
}
