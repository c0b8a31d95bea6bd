/*
 * Ticks AdManager's countdown once a second on its handler and shows the remaining seconds,
 * holding the count while suspended. Text is built before the decrement, so a count of 3 shows 3,
 * 2, 1, and the fourth run fires timeoutCallback instead of rescheduling.
 */
package com.nx.sdk;

class CountdownTask implements Runnable {
    final AdManager owner;

    CountdownTask(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.countdown > 0) {
            String text = String.format("倒计时%d秒", owner.countdown);
            if (!owner.suspended) {
                owner.countdown--;
            }

            owner.countText.setText(text);
            owner.handler.postDelayed(this, 1000);
            return;
        }

        owner.timeoutCallback.onConfirm();
    }
}
