/*
 * Lets the assist library push new script text into MainService. The running script is stopped,
 * the text is loaded, and the script is restarted once the old run has ended. Error and extra
 * callbacks are ignored and return 0.
 */
package com.nx.main.service;

import com.nx.assist.AssistNative;
import com.nx.assist.ScriptCallback;
import com.nx.main.utils.Md5Utils2;

class ScriptLoadCallback implements ScriptCallback {
    final MainService service;

    ScriptLoadCallback(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public int loadScript(String script) {
        this.service.stopScript();
        int result = AssistNative.load(Md5Utils2.md5Hex("script"), script);
        // Only a load result of 0 leads on to a restart. Any other value returns 0 and the script
        // is not started.
        if (result == 0) {
            long startTime = System.currentTimeMillis();
            // wait up to two seconds for the current script to stop
            while (this.service.scriptRunning) {
                // If the old script is still running after two seconds, this gives up and returns
                // 0 without starting the new script.
                if (System.currentTimeMillis() - startTime > 2000L) {
                    return 0;
                }
                try {
                    Thread.sleep(300L);
                } catch (Exception exception) {
                }
            }
            this.service.startScript();
            return 1;
        }
        return 0;
    }

    @Override
    public int onError(String message) {
        return 0;
    }

    @Override
    public int onExtra(String first, String second, String third) {
        return 0;
    }

    @Override
    public int stopScript() {
        this.service.stopScript();
        return 1;
    }
}
