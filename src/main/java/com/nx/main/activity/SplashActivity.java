package com.nx.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nx.assist.AssistUtils;
import com.nx.assist.EnvChecker;
import com.nx.assist.PermissionRequester;
import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.BaseCallback;
import com.nx.main.utils.ConfirmDialog;
import com.nx.main.utils.MyProgressBar;
import com.nx.main.utils.UpdateInfo;
import com.nx.main.utils.PermissionManager;
import com.nx.sdk.AdManager;
import com.xingchenguoji102622048.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen: shows an ad, then checks the environment, then permissions, then runs init on a
 * worker thread.
 */
public class SplashActivity extends Activity implements BaseCallback {
    Handler handler = null;
    boolean resumed = false;
    /**
     * Set from outside this class; onResume reruns the permission check once after it is set.
     */
    boolean pendingPermissionCheck = false;
    private View contentView = null;
    private ViewGroup adContainer = null;
    private boolean paused = false;
    private UpdateInfo state = null;
    private boolean loadStarted = false;
    MyProgressBar progressBar = null;
    Thread initThread = null;
    TextView logView = null;
    List<String> logs = new ArrayList<>();
    private EnvChecker envChecker = null;
    boolean setupCancelled = false;
    /**
     * Created once, so reposts in checkPermissions reuse the same runnable.
     */
    private Runnable permissionRetry = new PermissionRetryTask(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bindViews();
        // All further setup waits for the ad callback, which calls onSdkReady.
        AdManager.getInstance().showAd(this, this.adContainer, new SdkReadyCallback(this));
    }

    public void onPause() {
        super.onPause();
        AppInitializer.setForeground(false);
        this.resumed = false;
        this.paused = true;
        AdManager.getInstance().suspend();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissionCodes, int[] permissionValues) {
        // On a refusal, a dialog asks whether to grant the permission by hand.
        if (AppInitializer.isPermissionGranted(requestCode, permissionValues)) {
            checkPermissions();
        } else {
            ConfirmDialog.show(this, "获取权限失败，手动授权吗", new ManualGrantCallback(this));
        }
    }

    public void onResume() {
        super.onResume();
        AppInitializer.setForeground(true);
        this.resumed = true;
        this.paused = false;
        // Cleared before the check so it runs only once per request.
        if (this.pendingPermissionCheck) {
            this.pendingPermissionCheck = false;
            if (AppInitializer.isEnvReady(this)) {
                checkPermissions();
                return;
            }
        }
        // envChecker is only created in onSdkReady, so this assumes setupCancelled is never set
        // before that.
        if (this.setupCancelled) {
            if (this.envChecker.check(this)) {
                this.setupCancelled = false;
                if (AppInitializer.isEnvReady(this)) {
                    checkPermissions();
                }
            } else {
                PermissionRequester.request(this, null);
            }
        }
        AdManager.getInstance().resume();
    }

    /**
     * Must run before any showLog, which posts to this handler.
     */
    private void initHandler() {
        this.handler = new ProgressHandler(this);
        AppInitializer.setProgressHandler(this.handler);
    }

    final void scheduleStart() {
        this.handler.postDelayed(new SplashStartTask(this), 300);
    }

    final void startMainFlow() {
        this.handler.post(new UpdateCheckTask(this));
    }

    /**
     * Guarded so repeated permission passes start only one init thread. ContinueStartCallback clears it
     * to allow another.
     */
    private void startInitThread() {
        if (this.initThread == null) {
            this.initThread = new Thread(new EnvInitTask(this));
            this.initThread.start();
        }
    }

    final void onSdkReady() {
        this.adContainer.setVisibility(View.GONE);
        this.contentView.setVisibility(View.VISIBLE);
        // Goes to full setup unless an app handler exists, init is done and mode is 1. In that
        // case it sends 258 if needed and closes.
        if (AppInitializer.getHandler() == null || !AppInitializer.isInitialized() || AppInitializer.getMode() != 1) {
            AssistUtils.startAssist(this);
            this.envChecker = new EnvChecker();
            this.logView = (TextView) findViewById(R.id.log);
            this.logView.setClickable(true);
            initHandler();
            showLog("开始运行环境检测", false);
            // A launch that is not the task root would create a second stack, so it closes
            // instead.
            if (!isTaskRoot()) {
                finish();
            } else if (this.envChecker.check(this)) {
                if (AppInitializer.isEnvReady(this)) {
                    checkPermissions();
                }
            } else {
                PermissionRequester.request(this, new SetupCancelCallback(this));
            }
        } else {
            if (!AppInitializer.isAppStarted(this)) {
                try {
                    AppInitializer.getHandler().obtainMessage(258).sendToTarget();
                } catch (Exception e) {
                }
            }
            finish();
        }
    }

    private void bindViews() {
        this.contentView = findViewById(R.id.content);
        this.adContainer = (ViewGroup) findViewById(R.id.adlayout);
        this.adContainer.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.GONE);
    }

    final void showLog(String log, boolean red, boolean replace) {
        // Safe to call from the init thread because the update is posted to the UI handler.
        this.handler.post(new StatusLogUpdater(this, red, log, replace));
    }

    final void showLog(String log, boolean red) {
        showLog(log, red, false);
    }

    public void checkPermissions() {
        if (PermissionManager.getInstance().hasPermissions(this)) {
            this.handler.removeCallbacks(this.permissionRetry);
            showLog("常规权限检测通过", false);
            startInitThread();
        } else {
            // Starts the 500 ms poll before the request, so granting in system settings is also
            // picked up.
            this.handler.postDelayed(this.permissionRetry, 500);
            PermissionManager.getInstance().requestPermissions(this);
        }
    }
}
