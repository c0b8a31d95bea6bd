/*
 * When run, shows the message as a long Toast using AdManager's context; any exception from
 * creating or showing it is caught and dropped.
 */
package com.nx.sdk;

import android.widget.Toast;

class ToastRunnable implements java.lang.Runnable {
    final AdManager owner;
    final String message;

    ToastRunnable(AdManager owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Toast toast = android.widget.Toast.makeText(owner.context, message, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
        }
    }
}
