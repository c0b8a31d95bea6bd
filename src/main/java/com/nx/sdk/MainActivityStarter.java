package com.nx.sdk;

import android.app.Activity;
import android.content.Intent;

import com.nx.main.activity.MainActivity;

/**
 * The runner handed to the base plugin: opens the host's main screen (from any thread).
 */
class MainActivityStarter implements Runnable
{
    final Activity activity;

    MainActivityStarter(Activity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        Intent mainIntent = new Intent(activity, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // NEW_TASK is required because the start goes through the application context, not an
        // Activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(mainIntent);
    }
}
