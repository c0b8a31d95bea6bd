/*
 * Scheduled hide task that tucks its bubble half off-screen without animation, rechecking at run
 * time the autoHide, not-expanded and attached conditions used when scheduling.
 */
package com.nx.main.floating.listener;

import com.nx.main.floating.anim.ThrottledTask;

class HideRunnable extends ThrottledTask {
    final FloatingBubbleView owner;

    HideRunnable(FloatingBubbleView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void doWork() {
        if (owner.autoHide
                && !owner.expanded
                && owner.attached) {
            owner.expanded = true;
            owner.resolveEdge(false, owner.expanded);
            owner.expandedX = owner.layoutParams.x;
        }
    }
}
