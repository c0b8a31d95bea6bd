/*
 * Click listener that passes a button press to the owning task's activity, which then starts its
 * main flow.
 */
package com.nx.main.activity;

import android.view.View;

class SplashButtonListener implements View.OnClickListener
{
    final EnvInitTask owner;

    SplashButtonListener(EnvInitTask task)
    {
        owner = task;
    }

    @Override
    public void onClick(View arg0)
    {
        owner.activity.startMainFlow();
    }
}
