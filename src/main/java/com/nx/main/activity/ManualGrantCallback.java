/*
 * Reacts to a confirm dialog's answer: a positive result sets SplashActivity's
 * pendingPermissionCheck flag and opens the app settings screen, while a negative one finishes the
 * splash activity.
 */
package com.nx.main.activity;

import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.ConfirmDialog;

class ManualGrantCallback implements ConfirmDialog.ConfirmCallback
{
    final SplashActivity activity;

    ManualGrantCallback(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result)
    {
        if (result) {
            activity.pendingPermissionCheck = true;
            AppInitializer.openAppSettings(activity);
        } else {
            activity.finish();
        }
    }
}
