package com.nx.sdk;

class PauseScriptTask implements Runnable
{
    final ProxyPluginContext context;

    PauseScriptTask(ProxyPluginContext context)
    {
        this.context = context;
    }

    public void run()
    {
        try
        {
            if (null != ProxyPluginContext.mScript) {
                ProxyPluginContext.mScript.togglePause();
            }
        }
        catch (Exception e)
        {
        }
    }
}
