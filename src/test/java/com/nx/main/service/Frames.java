package com.nx.main.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper frame by frame (16 ms of clock per frame) while worker threads
 * do their part. The menu animations repost themselves with no delay, so idling the looper at one
 * instant would never end; a frame runs only a bounded number of tasks.
 */
public final class Frames {
    private Frames() {
    }

    static void frame() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Stops early once the looper is idle. The cap of 50 still ends a frame when tasks keep
        // reposting with no delay.
        for (int i = 0; i < 50 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
    }

    /** Runs frames for ms of clock time. */
    public static void run(long ms) {
        // Clock time is rounded up to whole frames. For example, 100 ms runs 7 frames and advances
        // the clock 112 ms, and 0 runs none.
        for (long t = 0; t < ms; t += 16) {
            frame();
        }
    }

    /** Runs frames until done holds, for at most timeoutMs of real time. */
    public static boolean until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            frame();
            if (done.getAsBoolean()) {
                return true;
            }
            // Real sleep gives worker threads time to progress between frames. Interruption gives
            // up and returns false.
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
