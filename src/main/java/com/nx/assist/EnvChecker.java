package com.nx.assist;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

/**
 * The engine's environment: its menu, dialogs and script windows are overlays, so the app must be
 * allowed to draw over other apps.
 */
public class EnvChecker {
    public boolean check(Activity activity) {
        // Before Android 6 there is no runtime overlay permission to check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }
}
