/*
 * A bare View added as a separate window with touch-layer parameters, which reports its layout
 * changes and its screen offset to the host controller. The attached flag guards attach and
 * detach, so repeated calls do nothing. The layout listener is added before addView, so the first
 * layout is reported, and removed before the window is removed.
 */
package com.nx.main.floating.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.nx.main.floating.FloatMenuController;
import com.nx.main.floating.WindowParams;

public class TouchOverlayView extends View {

    FloatMenuController host;
    private Context context;
    private boolean attached;
    private WindowManager.LayoutParams layoutParams;

    public TouchOverlayView(Context context, FloatMenuController host) {
        super(context);
        this.context = context;
        this.host = host;
        layoutParams = WindowParams.createTouchLayerParams(context);
    }

    /**
     * Forwards every layout change, unfiltered, to host.onTouchViewLayout.
     */
    private OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            host.onTouchViewLayout();
        }
    };

    public void detach(WindowManager wm) {
        if (!attached) {
            return;
        }
        attached = false;
        removeOnLayoutChangeListener(layoutListener);

        if (getContext() instanceof Activity) {

            wm.removeViewImmediate(this);
        } else {

            wm.removeView(this);
        }
    }

    public void attach(WindowManager wm) {
        if (attached) {
            return;
        }
        addOnLayoutChangeListener(layoutListener);
        wm.addView(this, layoutParams);
        attached = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Screen y minus window y gives the vertical offset of this window's origin on screen; for
     * example, 63 on screen and 0 in the window gives 63.
     */
    public int getVerticalOffset() {
        int[] locInWindow = new int[2];
        int[] locInScreen = new int[2];
        getLocationInWindow(locInWindow);
        getLocationOnScreen(locInScreen);
        return locInScreen[1] - locInWindow[1];
    }
}
