package com.nx.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nx.main.service.MainService;

class ScriptServiceConnection implements ServiceConnection
{
    final ProxyActivity activity;

    ScriptServiceConnection(ProxyActivity activity)
    {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.mScript = ((MainService.LocalBinder) service).getService();
        activity.mScript.setLoadListener(activity);
    }

    public void onServiceDisconnected(ComponentName name)
    {
    }
}
