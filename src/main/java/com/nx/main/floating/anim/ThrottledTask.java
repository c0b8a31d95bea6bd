package com.nx.main.floating.anim;

import android.view.View;

/**
 * Coalesces repeated schedule calls into one delayed run; calls made while a run is pending are
 * dropped.
 */
public abstract class ThrottledTask implements Runnable{
    private boolean scheduled;

    public void schedule(View view,int delay){
        if(!scheduled) {
            view.postDelayed(ThrottledTask.this, delay);
            scheduled = true;
        }
    }
    @Override
    public final void run() {
        doWork();
        // Cleared after doWork, so a schedule call made from inside doWork is ignored.
        scheduled = false;
    }

    /**
     * Resets the flag so a later schedule posts again even if the removed run never happened.
     */
    public void cancel(View view) {
        scheduled = false;
        view.removeCallbacks(ThrottledTask.this);
    }
    public abstract void doWork();
}
