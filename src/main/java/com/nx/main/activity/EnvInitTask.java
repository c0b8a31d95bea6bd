package com.nx.main.activity;

import com.nx.assist.AssistNative;
import com.nx.assist.AssistUtils;
import com.nx.main.utils.AppInitializer;

/**
 * Runs on a worker thread, so every UI update goes through showLog, which posts to the handler.
 */
class EnvInitTask implements Runnable {
    final SplashActivity activity;

    EnvInitTask(SplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AssistNative.querySuperPermission();
        this.activity.showLog("等待核心服务启动完成,请确保root或者激活设备", false);
        AppInitializer.setActive(this.activity, false);
        AppInitializer.setVisible(this.activity, true);
        AppInitializer.prepareRuntime();
        AssistNative.installPlugin();
        int dots = 1;
        this.activity.showLog("等待中:*", false);
        // poll once a second until the core service reports ready
        while (true) {
            if (AssistUtils.isCoreReady()) {
                AppInitializer.startCore();
                // Startup goes on when the node service runs, or when it is off with no conflict.
                if (AppInitializer.isNodeServiceRunning(this.activity) || !AssistUtils.isNodeConflict()) {
                    this.activity.showLog("环境初始化完成开始启动", false, true);
                    this.activity.startMainFlow();
                    return;
                }
                // Keeps polling for readiness in the background so startup can still go on if the
                // conflict clears.
                this.activity.handler.postDelayed(new EnvReadyPoller(this), 1000);
                this.activity.showLog("启动节点服务冲突,节点功能将失效", true, true);
                this.activity.showLog("1.在其它用懒人打包的apk的设置中关闭节点服务,然后重启当前apk", false);
                this.activity.showLog("2.进入当前apk的主界面打开设置点击打开懒人节点服务", false);
                this.activity.showLog("点击当前界面任意地方进入主页", false);
                // Lets the user tap the log view to go on to the main page despite the conflict.
                this.activity.logView.setOnClickListener(new SplashButtonListener(this));
                return;
            }
            String s = "等待中:*";
            // Builds the progress line: dots climbs from 1 to 9 extra asterisks, then drops to 0
            // and starts again.
            for (int i = 0; i < dots; i++) {
                s = s + "*";
            }
            dots++;
            if (dots >= 10) {
                dots = 0;
            }
            // replace=true overwrites the previous progress line instead of adding a new one.
            this.activity.showLog(s, false, true);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
    }
}
