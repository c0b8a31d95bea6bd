package com.nx.main.activity;

import android.app.Activity;
import android.os.Bundle;

import com.nx.main.utils.AppInitializer;

/**
 * Base of the app's screens; keeps the application context for AppInitializer, since a screen can
 * be opened directly (e.g. from the service's notification).
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only once. It holds the application context, which outlives any screen, not this
        // activity.
        if (AppInitializer.context == null) {
            AppInitializer.context = getApplicationContext();
        }
    }
}
