package com.nx.sdk;

import android.app.Activity;

class ActivityTask implements Runnable
{
    final AppUpdater updater;
    final Activity activity;
    final Runnable runner;

    ActivityTask(AppUpdater updater, Activity activity, Runnable runner)
    {
        this.updater = updater;
        this.activity = activity;
        this.runner = runner;
    }

    /**
     * Defers the update check to when this runs, passing runner on unchanged.
     */
    public void run()
    {
        updater.checkUpdate(activity, runner);
    }
}
