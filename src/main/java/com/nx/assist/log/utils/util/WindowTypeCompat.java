/*
 * Picks the window type for a floating window: from Android 8.0 (API 26) on, every method returns
 * TYPE_APPLICATION_OVERLAY; below that, it returns the legacy type passed in.
 */
package com.nx.assist.log.utils.util;

import android.os.Build;
import android.view.WindowManager;

public class WindowTypeCompat {

    public static int getPhoneWindowType() {
        return getWindowType(WindowManager.LayoutParams.TYPE_PHONE);
    }

    public static int getWindowType() {
        return getWindowType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * For example, on API 25 getPhoneWindowType returns TYPE_PHONE, and on API 26 it returns
     * TYPE_APPLICATION_OVERLAY.
     */
    public static int getWindowType(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return type;
        }
    }
}
