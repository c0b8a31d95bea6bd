/*
 * Lets the user drag the floating icon, and treats a press and release at almost the same spot as
 * a tap that toggles the script. On press it records the touch point. Each move shifts the
 * service's window layout params by the distance since the last event and lays the icon out again.
 * On release it compares the release point with the press point. It returns false, so the view's
 * own handlers also receive every event.
 */
package com.nx.main.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.nx.main.utils.AppInitializer;

class FloatDragListener implements View.OnTouchListener {
    final MainService service;
    /**
     * downX and downY keep the press point for tap detection, while downRawX and downRawY track
     * the previous event for move deltas.
     */
    float downX, downY, downRawX, downRawY;

    FloatDragListener(MainService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX    = rawX;
                this.downY    = rawY;
                this.downRawX = rawX;
                this.downRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                // A release close to the press point counts as a tap
                int slop = (int) (AppInitializer.getDensity() * 9.0f);
                if (Math.abs(rawX - this.downX) <= slop
                        && Math.abs(rawY - this.downY) <= slop) {
                    this.service.toggleScript(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                WindowManager.LayoutParams params = this.service.layoutParams;
                // Adds only the change since the previous event; for example, x 100 with last raw
                // 300 and current raw 320 gives x 120.
                params.x = (int) ((params.x + rawX) - this.downRawX);
                params.y = (int) ((params.y + rawY) - this.downRawY);
                this.service.windowManager.updateViewLayout(
                        this.service.menuIcon, this.service.layoutParams);
                // Moves the reference point forward so the next move applies only its own step,
                // not the total since the press.
                this.downRawX = rawX;
                this.downRawY = rawY;
                break;
        }
        return false;
    }
}
