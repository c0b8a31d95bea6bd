package com.nx.main.utils;

/**
 * Triggers an asynchronous reload of the log window.
 */
class ActionRunnable implements Runnable {
    final LogWindow target;

    ActionRunnable(LogWindow logWindow) {
        target = logWindow;
    }

    @Override
    public void run() {
        target.loadLogAsync();
    }
}
