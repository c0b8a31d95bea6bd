package com.nx.assist.log.utils;

import android.view.View;
import android.view.WindowManager;

/**
 * Position of a floating window on the screen, as its drag handle moves it.
 */
public interface WindowBridge {
    int getX();

    int getY();

    void updatePosition(int x, int y);

    class DefaultImpl implements WindowBridge {
        private final WindowManager.LayoutParams mWindowLayoutParams;
        private final WindowManager mWindowManager;
        private final View mWindowView;

        public DefaultImpl(WindowManager.LayoutParams windowLayoutParams, WindowManager windowManager, View windowView) {
            mWindowLayoutParams = windowLayoutParams;
            mWindowManager = windowManager;
            mWindowView = windowView;
        }

        @Override
        public int getX() {
            return mWindowLayoutParams.x;
        }

        @Override
        public int getY() {
            return mWindowLayoutParams.y;
        }

        @Override
        public void updatePosition(int x, int y) {
            // This is the same params object FloatyWindow holds, so getWindowLayoutParams reflects
            // the move. With FloatyWindow's TOP|LEFT gravity, x and y are px from the top-left
            // corner.
            mWindowLayoutParams.x = x;
            mWindowLayoutParams.y = y;
            // The view must still be attached; WindowManager throws for a removed view.
            mWindowManager.updateViewLayout(mWindowView, mWindowLayoutParams);
        }
    }
}
