/*
 * Shows a long toast with the given text in DownloadService's context. DownloadService posts it to
 * its handler, so the toast is made on that handler's thread.
 */
package com.nx.main.service;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final DownloadService service;
    final String text;

    ToastRunnable(DownloadService service, String text) {
        this.service = service;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(this.service, this.text, Toast.LENGTH_LONG).show();
    }
}
