package com.nx.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nx.assist.ui.WindowUI;
import com.nx.main.service.MainService;
import com.nx.main.service.OnLoadListener;
import com.nx.main.service.ScriptStatus;
import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.ConfirmDialog;
import com.xingchenguoji102622048.R;

/**
 * Main screen: shows the service-provided WindowUI and manages the lifetime of MainService.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnLoadListener {
    Intent serviceIntent = null;
    private FrameLayout contentLayout = null;
    private TextView titleView = null;
    ScriptStatus serviceController = null;
    private View emptyView = null;
    View waitPanel = null;
    TextView retryButton = null;
    private WindowUI windowUI = null;
    private View headerView = null;
    ServiceConnection serviceConnection= new MainServiceConnection(this);

    private void startMainService() {
        this.serviceIntent = new Intent(this, MainService.class);
        this.serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(this.serviceIntent);
    }

    /**
     * Unbinding when not bound throws IllegalArgumentException, which is caught so exit works
     * either way.
     */
    final void unbindMainService() {
        try {
            unbindService(this.serviceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    private void bindMainService() {
        bindService(new Intent(this, MainService.class), this.serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
    }

    private void applyTheme() {
        try {
            // Errors are ignored, so a failed theme change does not stop the screen from being
            // created.
            getApplicationContext().setTheme(R.style.AppTheme);
        } catch (Exception e) {
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.settings) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        // Only mode 0 shows a UI. Other modes start the service and close the activity right away.
        if (AppInitializer.getMode() == 0) {
            setContentView(R.layout.activity_main_new);
            findViewById(R.id.settings).setOnClickListener(this);
            this.contentLayout = (FrameLayout) findViewById(R.id.content);
            this.headerView = findViewById(R.id.header);
            // The header stays hidden until onLoad decides from the loaded WindowUI whether to
            // show it.
            this.headerView.setVisibility(View.GONE);
            this.titleView = (TextView) findViewById(R.id.text);
            this.emptyView = findViewById(R.id.empty);
            this.waitPanel = findViewById(R.id.waitpanel);
            this.retryButton = (TextView) findViewById(R.id.retry);
            this.retryButton.setVisibility(View.GONE);
            this.waitPanel.setVisibility(View.VISIBLE);
            this.retryButton.setOnClickListener(new RetryClickListener(this));
            // Registers the handler that receives message 256 from elsewhere to show the retry
            // button.
            AppInitializer.setHandler(new MainHandler(this));
            startMainService();
            // Starts the service first so it keeps running after unbind; the bind is only for the
            // onLoad callback.
            bindMainService();
            return;
        }
        startMainService();
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the WindowUI first and asks to exit only if it did not handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.windowUI == null || !this.windowUI.back()) {
                ConfirmDialog.show(this, "确定退出吗", new ExitConfirmCallback(this));
            }
            // Always consumed, so Back never finishes the activity directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the service with the loaded view; a null or wrong-typed view fails inside the try
     * and the retry button is shown.
     */
    public void onLoad(View v) {
        try {
            this.windowUI = (WindowUI) v;
            Log.i("NX", "view:" + this.windowUI);
            if (this.windowUI != null) {
                if (this.windowUI.isShowTitleBar()) {
                    this.headerView.setVisibility(View.VISIBLE);
                } else {
                    this.headerView.setVisibility(View.GONE);
                }
            } else {
                // With a null view the header is shown, but the next setOnClickListener throws and
                // the catch shows the retry button.
                this.headerView.setVisibility(View.VISIBLE);
            }
            this.emptyView.setVisibility(View.GONE);
            this.windowUI.setOnClickListener(new StartScriptListener(this));
            String title = this.windowUI.getTitle();
            this.titleView.setText(title);
            this.contentLayout.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.retryButton.setVisibility(View.VISIBLE);
            this.waitPanel.setVisibility(View.GONE);
        }
    }

    protected void onDestroy() {
        // A screen destroyed without the exit dialog (rotation, the system) unbinds here.
        unbindMainService();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        Log.i("NX", "onResume");
    }
}
