package com.nx.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows toasts at a given screen position and text size (sp) on the main thread. x and y of -1
 * keep the system's default position.
 */
public class ToastManager {
    private static ToastManager sInstance = null;
    private final Context context;
    private final Handler handler;
    Toast lastToast = null;

    private ToastManager(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized ToastManager getInstance(Context context) {
        if (sInstance == null) {
            // The first context wins; contexts passed later are ignored.
            sInstance = new ToastManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public void post(String msg, int x, int y, int textSize) {
        this.handler.post(new ShowToastTask(this, msg, x, y, textSize));
    }

    /**
     * Touches views, so it must run on the main thread; post() gets it there.
     */
    void show(String msg, int x, int y, int textSize) {
        TextView text = new TextView(this.context);
        text.setText(msg);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundColor(0xCC333333);
        // Padding in px, not scaled by density.
        text.setPadding(24, 12, 24, 12);
        if (textSize > 0) {
            // textSize 0 or below keeps the TextView's default size.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        Toast toast = new Toast(this.context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        // A negative x or y keeps the system's default position.
        if (x >= 0 && y >= 0) {
            toast.setGravity(Gravity.LEFT | Gravity.TOP, x, y);
        }
        if (this.lastToast != null) {
            // Cancelling the previous toast makes a new one replace it instead of queueing behind
            // it.
            this.lastToast.cancel();
        }
        this.lastToast = toast;
        toast.show();
    }
}
