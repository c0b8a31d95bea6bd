/*
 * Click handler that hides the given floating window, whichever view it is attached to.
 */
package com.nx.main.utils;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final FloatingWindow listener;

    DismissClickListener(FloatingWindow listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.hide();
    }
}
