/*
 * Runnable that passes a stored response string to the activity's handleVersionResponse when it
 * runs.
 */
package com.nx.main.utils;

class StringCallbackTask implements Runnable {
    final UiUpdateCallback owner;
    final String text;

    StringCallbackTask(UiUpdateCallback owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.activity.handleVersionResponse(text);
    }
}
