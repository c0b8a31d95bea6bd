package com.nx.main.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nx.assist.AssistNative;
import com.nx.assist.ui.WindowUI;
import com.xingchenguoji102622048.R;

/**
 * Shows a WindowUI built from the intent extras "cfgpath", "ui" and "rc".
 */
public class UIActivity extends AppCompatActivity {
    FrameLayout contentLayout = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui);
        this.contentLayout = (FrameLayout) findViewById(R.id.content);
        String ui = getIntent().getStringExtra("ui");
        String rcstr = getIntent().getStringExtra("rc");
        WindowUI view = AssistNative.getUIContentView(getIntent().getStringExtra("cfgpath"), ui, rcstr);
        // If no view is returned, the screen stays empty with no title.
        if (view != null) {
            String title = view.getTitle();
            // Falls back to the app name when the view gives no title.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            ((TextView) findViewById(R.id.title)).setText(title);
            this.contentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
