/*
 * Builds a full-screen overlay window from the settings layout and attaches or detaches it through
 * the WindowManager. The constructor inflates the view, fills the layout parameters, and wires a
 * SettingsViewHolder, a close button and a key listener. show and hide then attach or detach that
 * one root view. They check its parent first, so repeated calls never add or remove it twice.
 * Errors from the WindowManager are swallowed.
 */
package com.nx.main.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xingchenguoji102622048.R;

public class FloatingWindow {
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;
    private View rootView = null;
    private SettingsViewHolder controller = null;
    private MessageBox.OnMessageResultListener listener = null;

    public FloatingWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = LinearLayout.inflate(context, R.layout.activity_setting_new, null);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;// 设置图片格式，效果为背景透明
        layoutParams.alpha = 1f;
        layoutParams.gravity = Gravity.CENTER;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Apps targeting Android O and later must use TYPE_APPLICATION_OVERLAY for overlays, so
        // the window type is chosen by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds pass to the windows behind
        // it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        controller = new SettingsViewHolder(rootView);
        rootView.findViewById(R.id.close).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.close).setOnClickListener(new DismissClickListener(this));

        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        // The root view must hold focus to receive the key events passed to the listener set
        // below.
        rootView.requestFocus();
        rootView.setOnKeyListener(new FloatingBackKeyListener(this));
    }

    public void hide() {
        try {
            if (rootView.getParent() != null)
                windowManager.removeView(rootView);
        } catch (Exception ignored) {}
    }

    public void show() {
        try {
            if (rootView.getParent() == null)
                windowManager.addView(rootView, layoutParams);
            // Runs on every show, so a view that is already attached picks up the current
            // layoutParams.
            windowManager.updateViewLayout(rootView, layoutParams);
        } catch (Exception ignored) {
        }
    }
}
