package com.nx.sdk;

import android.view.View;

import com.nx.assist.CommonDialog;
import com.nx.assist.ResourceIds2;
import com.nx.assist.UICallback;

class NextButtonListener implements CommonDialog.OnButtonClickListener {
    final AdManager owner;
    final UICallback callback;

    NextButtonListener(AdManager owner, UICallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(CommonDialog dialog, View view) {
        if (view.getId() == ResourceIds2.next) {
            callback.onConfirm();
        }
    }
}
