package com.nx.main.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.nx.main.utils.AppInitializer;

/**
 * Sends the activity to the background, then either asks the running service for its scripts or
 * sends message 260.
 */
class StartScriptListener implements View.OnClickListener {
    final MainActivity activity;

    StartScriptListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Log.i("NX", "start script");
        this.activity.moveTaskToBack(true);
        if (AppInitializer.isServiceRunning()) {
            // Returns early: the return value is ignored and message 260 is not sent while the
            // service runs.
            this.activity.serviceController.startScript();
            return;
        }
        try {
            Handler handler = AppInitializer.getHandler();
            // The handler is null until a screen registers one, so the message is skipped rather
            // than thrown.
            if (handler != null) {
                handler.obtainMessage(260).sendToTarget();
            }
        } catch (Exception e) {
        }
    }
}
