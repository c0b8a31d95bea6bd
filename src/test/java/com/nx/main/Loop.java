package com.nx.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper (and its clock) while worker threads do their part. */
public final class Loop {
    private Loop() {
    }

    /**
     * Steps the main looper's clock 50 ms and then checks done, so even a condition that is
     * already true costs one step. A 10 ms real sleep between steps lets worker threads run. The
     * timeout is wall-clock time, not looper time. Returns false on timeout or interrupt.
     */
    public static boolean until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Text of the latest toast, whether a plain text toast or one with its own TextView. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A toast built around its own TextView reports that view's text; any other toast falls
        // back to the text Robolectric recorded.
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The overlay views added through the context's WindowManager. */
    public static List<View> overlays(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }
}
