/*
 * Dialog button listener that forwards clicks on the view with id next to the supplied callback's
 * onConfirm; clicks on any other button of the dialog are ignored here.
 */
package com.nx.sdk;

import android.view.View;

import com.nx.assist.UICallback;
import com.nx.main.utils.ButtonDialog;
import com.xingchenguoji102622048.R;

class NextButtonListener implements ButtonDialog.OnButtonClickListener {
    final AdManager owner;
    final UICallback callback;

    NextButtonListener(AdManager owner, UICallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, View view) {
        if (view.getId() == R.id.next) {
            callback.onConfirm();
        }
    }
}
