/*
 * Overlay confirmation box driven by a caller-supplied result listener. The constructor inflates
 * the layout and sizes it to two thirds of the screen width with wrapped height. It attaches
 * StopClickListener to the cancel button and ToggleClickListener to the sure button, passing each
 * this box. showMessage sets the text and attaches or refreshes the overlay, and hide removes it
 * while it is attached.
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
import android.widget.TextView;

import com.xingchenguoji102622048.R;

public class MessageBox {
    public interface OnMessageResultListener {
        void onResult(boolean msg);
    }

    private WindowManager.LayoutParams params = null;
    private WindowManager wm = null;
    private View rootView = null;
    /**
     * Set once in the constructor; package-private access lets other classes in this package read
     * it.
     */
    OnMessageResultListener resultListener = null;

    public MessageBox(Context context, OnMessageResultListener cb) {
        this.resultListener = cb;
        this.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.rootView = LinearLayout.inflate(context, R.layout.layout_msgbox, null);
        this.params = new WindowManager.LayoutParams();
        WindowManager.LayoutParams lp = this.params;
        lp.format = PixelFormat.RGBA_8888;
        lp.alpha = 1.0F;
        lp.gravity = Gravity.CENTER;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.wm.getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a display 1080 px wide gives a box 720 px wide.
        lp.width = (displayMetrics.widthPixels * 2) / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // NOT_FOCUSABLE sends key input, including Back, to the windows behind, and
        // NOT_TOUCH_MODAL passes touches outside the box through.
        this.params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        this.rootView.findViewById(R.id.dialog_cancel).setOnClickListener(new StopClickListener(this));
        this.rootView.findViewById(R.id.dialog_sure).setOnClickListener(new ToggleClickListener(this));
    }

    public void showMessage(String msg) {
        try {
            ((TextView) this.rootView.findViewById(R.id.dialog_text)).setText(msg);
            // On the first show the view is added and then updated with the same params; later
            // calls only replace the text and refresh the layout.
            if (this.rootView.getParent() == null) {
                this.wm.addView(this.rootView, this.params);
            }
            this.wm.updateViewLayout(this.rootView, this.params);
        } catch (Exception e) {
        }
    }

    public void hide() {
        try {
            // Removes the view only while it is attached; removeView throws for a view the window
            // manager does not hold.
            if (this.rootView.getParent() != null) {
                this.wm.removeView(this.rootView);
            }
        } catch (Exception e) {
        }
    }
}
