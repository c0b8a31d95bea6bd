package com.nx.assist.log.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Floating window around a ResizableFloaty: dragging its move view moves the window.
 */
public class ResizableFloatyWindow extends FloatyWindow {
    private final ResizableFloaty mFloaty;

    public ResizableFloatyWindow(ResizableFloaty floaty) {
        mFloaty = floaty;
    }

    @Override
    protected View onCreateView(Context context) {
        return mFloaty.inflateView(context, this);
    }

    @Override
    protected void onViewCreated(View view) {
        View move = mFloaty.getMoveCursorView(view);
        if (move != null) {
            move.setOnTouchListener(new DragListener());
        }
    }

    @Override
    public void close() {
        // The floaty closes first, while its view is still in the window.
        mFloaty.close();
        super.close();
    }

    private class DragListener implements View.OnTouchListener {
        private float mDownX, mDownY;
        private int mStartX, mStartY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WindowManager.LayoutParams lp = getWindowLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because view-relative ones shift as the
                    // window moves under the finger.
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // The window keeps its offset from the finger instead of jumping to it.
                    mStartX = lp.x;
                    mStartY = lp.y;
                    // Consuming DOWN is what makes the view receive the MOVE events that follow.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Down at raw x 100 with lp.x 40, then moving to 130, gives x = 40 + 30 = 70.
                    int dx = (int) (event.getRawX() - mDownX);
                    int dy = (int) (event.getRawY() - mDownY);
                    getWindowBridge().updatePosition(mStartX + dx, mStartY + dy);
                    return true;
                default:
                    // UP, CANCEL and other actions are not consumed.
                    return false;
            }
        }
    }
}
