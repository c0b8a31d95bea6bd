/*
 * Stand-in for the ad service's click report (com.nx.sdk.CountTickTask): with no ad network it
 * reports nowhere.
 */
package com.nx.sdk;

class CountTickTask implements Runnable {
    final UpdateClickListener listener;

    CountTickTask(UpdateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
    }
}
