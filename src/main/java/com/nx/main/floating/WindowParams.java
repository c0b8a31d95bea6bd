package com.nx.main.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.nx.assist.log.utils.util.WindowTypeCompat;

/**
 * Window parameters for the overlay windows of the float menu: bubble, radial menu and the touch
 * layer that measures the status bar.
 */
public class WindowParams {

    public static WindowManager.LayoutParams createParams(Context context) {
        return createParams(context, false);
    }

    /**
     * A focusable window receives key events, so the menu can close on Back.
     */
    public static WindowManager.LayoutParams createParams(Context context, boolean focusable) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Touches outside go to the windows behind, ACTION_OUTSIDE still arrives so the menu can
        // close, and the window may extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (!focusable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // The overlay window type is chosen for the running Android version.
        params.type = WindowTypeCompat.getPhoneWindowType();
        // Allows translucent pixels.
        params.format = PixelFormat.RGBA_8888;
        // With top-left gravity, x and y are px offsets from the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * An empty window the system places below the status bar; its screen offset is the status bar
     * height. It takes no touches.
     */
    public static WindowManager.LayoutParams createTouchLayerParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.type = WindowTypeCompat.getPhoneWindowType();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Zero size: the window takes no space. Without FLAG_LAYOUT_NO_LIMITS, the system keeps it
        // below the status bar.
        params.width = 0;
        params.height = 0;
        return params;
    }
}
