/*
 * Click handler that reports a false result to the message box's result listener, if one is set.
 */
package com.nx.main.utils;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final MessageBox owner;

    StopClickListener(MessageBox owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // With no result listener set, the click does nothing.
        if (owner.resultListener != null) {
            owner.resultListener.onResult(false);
        }
    }
}
