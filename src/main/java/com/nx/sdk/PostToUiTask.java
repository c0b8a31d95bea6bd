package com.nx.sdk;

import android.app.Activity;

class PostToUiTask implements Runnable
{
    final PluginInfo info;
    final AdManager controller;
    final Activity activity;

    PostToUiTask(AdManager controller, Activity activity, PluginInfo info)
    {
        this.controller = controller;
        this.activity = activity;
        this.info = info;
    }

    public void run()
    {
        controller.handler.post(new ForwardToUiTask(this));
    }
}
