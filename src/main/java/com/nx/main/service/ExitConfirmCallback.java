/*
 * Handles the answer from the service's exit confirmation box. A yes stops the script, clears the
 * exit flag and ends the process; a no only hides the box.
 */
package com.nx.main.service;

import android.util.Log;

import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.MessageBox;

class ExitConfirmCallback implements MessageBox.OnMessageResultListener {
    final MainService service;

    ExitConfirmCallback(MainService service) {
        this.service = service;
    }

    @Override
    public void onResult(boolean confirmed) {
        Log.i("NX", "msg===>:" + confirmed);
        if (confirmed) {
            this.service.stopScript();
            // This has to come before System.exit, because exit ends the process and nothing after
            // it runs.
            AppInitializer.setExitFlag(this.service, false);
            System.exit(0);
            return;
        }
        this.service.messageBox.hide();
    }
}
