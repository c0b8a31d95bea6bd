/*
 * Click listener that reports true to its MessageBox's resultListener when one is set; it never
 * reports false.
 */
package com.nx.main.utils;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final MessageBox controller;

    ToggleClickListener(MessageBox box) {
        controller = box;
    }

    @Override
    public void onClick(View view) {
        if (controller.resultListener != null) {
            controller.resultListener.onResult(true);
        }
    }
}
