package com.nx.main.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.nx.main.utils.SettingsViewHolder;
import com.xingchenguoji102622048.R;

/**
 * Settings screen; the holder is built from the first child of the content root, which is the
 * inflated layout.
 */
public class SettingActivity extends BaseActivity {
    SettingsViewHolder settingsView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);
        this.settingsView = new SettingsViewHolder(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }
}
