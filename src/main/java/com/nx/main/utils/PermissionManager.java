package com.nx.main.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions the app needs: external storage for the log file and the downloads.
 */
public class PermissionManager {
    /**
     * Must equal the code that AppInitializer.isPermissionGranted checks.
     */
    public static final int REQUEST_CODE = 1001;
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static PermissionManager instance = null;

    public static PermissionManager getInstance() {
        // Created lazily without locking; the class holds no per-instance state.
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermissions(Activity activity) {
        // Before API 23 permissions are granted at install, so there is nothing to check or
        // request.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
    }
}
