/*
 * Sets the update dialog's progress bar to the whole percent of bytes read, on whichever thread
 * runs it.
 */
package com.nx.main.utils;

class ProgressUpdateTask implements Runnable {
    final long contentLength;
    final long bytesRead;
    final UpdateManager owner;

    ProgressUpdateTask(UpdateManager owner, long bytesRead, long contentLength) {
        this.owner = owner;
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
    }

    @Override
    public void run() {
        // Multiplies in long before dividing: 512 of 2048 bytes gives 51200 / 2048 = 25, which
        // fits the bar's max of 100.
        int progress = (int) (bytesRead * 100 / contentLength);
        owner.progressBar.setProgress(progress);
    }
}
