package com.nx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;

import com.nx.main.service.MainService;
import com.nx.main.service.OnLoadListener;
import com.nx.main.service.ScriptStatus;

/**
 * Shows the script UI for the base plugin: binds MainService like MainActivity does and shows the
 * view the service loads; Back shuts the service down and closes.
 */
public class ProxyActivity extends Activity implements OnLoadListener {
    ScriptStatus mScript = null;
    Intent mainServiceIntent = null;
    private ServiceConnection serviceConnection = new ScriptServiceConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainServiceIntent = new Intent(this, MainService.class);
        // Started as well as bound, so the service keeps running after the unbind.
        startService(mainServiceIntent);
        bindService(new Intent(this, MainService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    final void unbindMainService() {
        try {
            // unbindService throws IllegalArgumentException when not bound. That is ignored, so
            // calling this twice does nothing.
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onLoad(View view) {
        // Replaces any earlier content with the view the service loaded.
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; MainThreadPoster does the shutdown and the close.
        new MainThreadPoster(this).run();
    }
}
