/*
 * UI callback whose confirm action ends the whole process with status 0; cancel does nothing.
 */
package com.nx.sdk;

import com.nx.assist.UICallback;

class ExitAppCallback implements UICallback {
    final AdManager owner;

    ExitAppCallback(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        System.exit(0);
    }

    @Override
    public void onCancel() {
    }
}
