/*
 * Runnable that calls loadLogAsync on its LogWindow when run.
 */
package com.nx.main.utils;

class LoadLogTask implements Runnable {
    final LogWindow target;

    LoadLogTask(LogWindow logWindow) {
        target = logWindow;
    }

    @Override
    public void run() {
        target.loadLogAsync();
    }
}
