/*
 * Download button handler for the update dialog: it swaps the button row for the progress bar and
 * starts downloading the given APK URL.
 */
package com.nx.main.utils;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {
    final String apkUrl;
    final UpdateManager owner;

    UpdateClickListener(UpdateManager owner, String apkUrl) {
        this.owner = owner;
        this.apkUrl = apkUrl;
    }

    @Override
    public void onClick(View v) {
        // Hiding the buttons stops a second download from being started; showDownloadError brings
        // them back.
        owner.buttonPanel.setVisibility(View.GONE);
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.startDownload(apkUrl);
    }
}
