/*
 * Wraps a lazily obtained VelocityTracker for one gesture: feed events with addMovement, call
 * computeVelocity, read the axes, then release to recycle the tracker, after which the next
 * addMovement obtains a fresh one.
 */
package com.nx.main.floating.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class VelocityHelper {

    private VelocityTracker tracker;

    private int maxFlingVelocity;
    private int minFlingVelocity;

    public float getXVelocity() {
        return tracker.getXVelocity();
    }

    public void addMovement(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
    }

    /**
     * Floors the fling threshold at 1000 whatever the system minimum is.
     */
    public int getMinVelocity() {
        return minFlingVelocity < 1000 ? 1000 : minFlingVelocity;
    }

    public void release() {
        if (tracker != null) {
            tracker.clear();
            tracker.recycle();
            tracker = null;
        }
    }

    public float getYVelocity() {
        return tracker.getYVelocity();
    }

    /**
     * A unit of 1000 gives pixels per second, capped at the system maximum fling velocity.
     */
    public void computeVelocity() {
        tracker.computeCurrentVelocity(1000, maxFlingVelocity);
    }

    public VelocityHelper(Context context) {
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

}
