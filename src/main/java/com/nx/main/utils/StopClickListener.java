package com.nx.main.utils;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final ControlPanel owner;

    StopClickListener(ControlPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.callback != null) {
            owner.callback.setRunning(false);
        }
    }
}
