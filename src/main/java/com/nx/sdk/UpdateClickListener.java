package com.nx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

class UpdateClickListener implements View.OnClickListener
{
    final PluginInfo info;
    final Activity activity;
    final AdManager controller;

    UpdateClickListener(AdManager controller, PluginInfo info, Activity activity)
    {
        this.controller = controller;
        this.info = info;
        this.activity = activity;
    }

    public void onClick(View view)
    {
        if (TextUtils.isEmpty(info.type))
            info.type = "";
        new Thread(new CountTickTask(this)).start();
        if ("html".compareTo(info.type) == 0)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(info.description));
            activity.startActivity(intent);
        }
        else
        {
            controller.downloadApk(info.description, info.downloadUrl, "");
        }
    }
}
