/*
 * Runnable that reports failure to the update manager's callback, read at run time, and does
 * nothing when that callback is null.
 */
package com.nx.main.utils;

class CallbackRunnable implements Runnable {
    final UpdateManager owner;

    CallbackRunnable(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.callback != null) {
            this.owner.callback.onFailure();
        }
    }
}
