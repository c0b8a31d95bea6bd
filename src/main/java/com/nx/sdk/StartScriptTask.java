package com.nx.sdk;

import android.util.Log;

class StartScriptTask implements Runnable
{
    final ProxyPluginContext context;

    StartScriptTask(ProxyPluginContext context)
    {
        this.context = context;
    }

    public void run()
    {
        try
        {
            Log.i("NX", "mScript=>" + ProxyPluginContext.mScript);
            if (null != ProxyPluginContext.mScript) {
                Log.i("NX", "mScript startScript=>" + ProxyPluginContext.mScript.startScript());
            }
        }
        catch (Exception e)
        {
            Log.i("NX", "start err=>" + e.toString());
        }
    }
}
