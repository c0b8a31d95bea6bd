package com.nx.assist.log.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nx.assist.log.LogManager;
import com.nx.assist.log.utils.util.WindowTypeCompat;

/**
 * A view shown in its own overlay window. onCreate adds it (hidden when show is false), close
 * removes it and tells LogManager.
 */
public abstract class FloatyWindow {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private View mWindowView;
    private WindowBridge mWindowBridge;

    /**
     * The params are built before the view, the view is added before the bridge wraps it, and
     * onViewCreated runs last. Subclasses can therefore use getWindowBridge and
     * getWindowLayoutParams there.
     */
    public void onCreate(Context context, WindowManager windowManager, boolean show) {
        mWindowManager = windowManager;
        mWindowLayoutParams = onCreateWindowLayoutParams();
        mWindowView = onCreateView(context);
        // A hidden window is still added, as GONE, so setVisible can show it later without adding
        // it again.
        mWindowView.setVisibility(show ? View.VISIBLE : View.GONE);
        mWindowManager.addView(mWindowView, mWindowLayoutParams);
        mWindowBridge = new WindowBridge.DefaultImpl(mWindowLayoutParams, mWindowManager, mWindowView);
        onViewCreated(mWindowView);
    }

    protected abstract View onCreateView(Context context);

    protected void onViewCreated(View view) {
    }

    /**
     * NOT_FOCUSABLE leaves key input and focus with whatever is below. LAYOUT_NO_LIMITS lets the
     * window move partly off screen. TOP|LEFT makes x and y offsets from the top-left corner, as
     * dragging uses them.
     */
    protected WindowManager.LayoutParams onCreateWindowLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowTypeCompat.getPhoneWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        return layoutParams;
    }

    public View getWindowView() {
        return mWindowView;
    }

    public WindowBridge getWindowBridge() {
        return mWindowBridge;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mWindowLayoutParams;
    }

    public void updateWindowLayoutParams(WindowManager.LayoutParams params) {
        mWindowLayoutParams = params;
        mWindowManager.updateViewLayout(mWindowView, params);
    }

    public void setVisible(boolean show) {
        mWindowView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** A locked window lets touches pass through to what is below it. */
    public void lockView(boolean lock) {
        if (lock) {
            // The flags change on the same params object, which is then reapplied to the window.
            mWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            mWindowLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        updateWindowLayoutParams(mWindowLayoutParams);
    }

    public void close() {
        try {
            // removeView throws when the view is no longer attached, for example on a second
            // close; that is ignored so LogManager is still told.
            mWindowManager.removeView(mWindowView);
        } catch (Exception e) {
        }
        LogManager.getInstance().removeWindow(this);
    }
}
