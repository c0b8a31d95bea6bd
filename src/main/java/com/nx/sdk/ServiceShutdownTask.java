package com.nx.sdk;

import com.nx.main.utils.AppInitializer;

class ServiceShutdownTask implements Runnable
{
    final MainThreadPoster owner;

    ServiceShutdownTask(MainThreadPoster owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.activity.unbindMainService();
        owner.activity.stopService(owner.activity.mainServiceIntent);

        AppInitializer.setActive(owner.activity, false);
        owner.activity.finish();
    }
}
