package com.nx.main.floating.anim;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Drives a Scroller frame by frame by reposting itself on the target, reporting each step as a
 * previous and current position pair.
 */
public class ScrollRunner implements Runnable {
    private Scroller scroller;
    private ScrollTarget target;
    private int lastX;
    private int lastY;
    private int duration = 250;

    public ScrollRunner(ScrollTarget scrollTarget) {
        target = scrollTarget;
        scroller = new Scroller(target.getContext(), new LinearInterpolator());
    }

    /**
     * Starts from origin (0,0), so firstX and firstY are the distances travelled, not an end
     * point.
     */
    public void startScroll(int firstX, int firstY, int duration) {
        startScroll(0, 0, firstX, firstY, duration);
    }


    @Override
    public void run() {
        // computeScrollOffset returns false once the scroll has reached its end, which ends the
        // repost loop.
        if(scroller.computeScrollOffset()){
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            target.onScrollChanged(lastX, lastY, x, y);
            // Reposting before lastX and lastY are updated is harmless because the next run
            // happens on a later loop pass.
            target.post(ScrollRunner.this);
            lastX = x;
            lastY = y;
        } else {
            target.removeCallbacks(ScrollRunner.this);
            target.onScrollFinished();
        }
    }
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.duration = duration;
        scroller.startScroll(startX, startY, dx, dy, duration);
        // Drops any pending frame so a restarted scroll never has two runners posted at once.
        target.removeCallbacks(ScrollRunner.this);
        target.post(ScrollRunner.this);
        // Seeding last with the start keeps the first onScrollChanged delta relative to where this
        // scroll began.
        lastX = startX;
        lastY = startY;
    }
    public boolean isScrolling(){
        return !scroller.isFinished();
    }
}
