/*
 * Stops the running script and clears stopThread when finished, which marks the stop as done.
 */
package com.nx.main.service;

import com.nx.assist.AssistNative;

class StopTask implements Runnable {
    final MainService service;
    final boolean restart;

    StopTask(MainService mainService, boolean restart) {
        this.service = mainService;
        this.restart = restart;
    }

    @Override
    public void run() {
        AssistNative.stop();
        // On a restart the runner keeps looping and does not release runEnded. Waiting here would
        // then block, so only a full stop waits for the runner's loop to end.
        if (!restart) {
            try {
                this.service.runEnded.acquire();
            } catch (Exception exception) {
            }
        }
        this.service.stopThread = null;
    }
}
