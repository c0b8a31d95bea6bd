/*
 * When run on any thread, it queues a ServiceShutdownTask built with this poster onto the main
 * looper, so that task executes on the UI thread.
 */
package com.nx.sdk;

import android.os.Handler;
import android.os.Looper;

class MainThreadPoster implements Runnable {
    final ProxyActivity activity;

    MainThreadPoster(ProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper())
                .post(new ServiceShutdownTask(this));
    }
}
