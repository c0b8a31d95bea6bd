/*
 * Shows a draggable bubble as its own window and keeps it docked to a side edge. Touches drag the
 * window through the shared layoutParams. On release, a tap opens the controller's menu, a tucked
 * bubble slides fully back on screen, and a drag re-docks through resolveEdge, which may leave it
 * half off-screen (expanded). moveToX either moves at once or hands the distance to a
 * ScrollRunner, whose callbacks move the window step by step and then restart the hide timer and
 * save the position. attach must come first for moves to reach the window; before it, only
 * layoutParams change.
 */
package com.nx.main.floating.listener;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xingchenguoji102622048.R;
import com.nx.main.floating.FloatMenuController;
import com.nx.main.floating.TouchCallback;
import com.nx.main.floating.WindowParams;
import com.nx.main.floating.anim.ScrollRunner;
import com.nx.main.floating.anim.ScrollTarget;
import com.nx.main.floating.anim.ThrottledTask;
import com.nx.main.floating.gesture.DensityUtils;
import com.nx.main.floating.gesture.ExpandListener;
import com.nx.main.floating.gesture.VelocityHelper;

import services.core.runtime.lookup.ServiceLocator;
import services.core.runtime.lookup.exception.ServiceNotFoundException;

public class FloatingBubbleView extends FrameLayout implements ScrollTarget {

    WindowManager.LayoutParams layoutParams;
    /**
     * X the bubble was last tucked to; onMeasure treats any other layoutParams.x while expanded as
     * the bubble having moved away.
     */
    int expandedX = -1;
    boolean expanded = false;
    boolean autoHide = true;
    boolean attached = false;
    private ImageView bubbleImage;
    private FloatMenuController controller;
    private ExpandListener expandListener = null;
    private WindowManager windowManager;
    private ScrollRunner scroller;
    /**
     * Fling speed of the gesture being released, nonzero only inside finishDrag, so every other
     * resolveEdge call sees 0 and never counts as a fling.
     */
    private int velocityX;
    private int velocityY;
    private int bubbleSize;
    /**
     * touchX and downRawY hold the down point for the slop test; lastRawX and lastRawY hold the
     * previous event for step-by-step moves.
     */
    private int downRawY;
    private int lastRawX;
    private int lastRawY;
    private int touchX;
    private int touchSlop;
    private VelocityHelper velocityHelper;
    /**
     * True from ACTION_DOWN until the finger strays more than touchSlop from the down point.
     */
    private boolean isClick;
    private boolean firstLayout = true;
    private boolean needsRelayout = false;
    private BubbleConfig config;
    private ThrottledTask hideHandler = new HideRunnable(this);
    /**
     * Set once in the constructor; saved-position lookups and saves only run when it is true.
     */
    private boolean hasStore;

    public FloatingBubbleView(Context context,
                              FloatMenuController controller,
                              BubbleConfig config
    ) {
        super(context);
        this.controller = controller;

        this.config = config;
        // Only probes whether a TouchCallback is registered; the result is discarded and fetched
        // again where it is needed.
        try {
            ServiceLocator.get(TouchCallback.class);
            hasStore = true;
        } catch (ServiceNotFoundException e) {
            hasStore = false;
        }
        initViews(context);
    }

    @Override
    protected void onMeasure(int msWidth, int msHeight) {
        super.onMeasure(msWidth, msHeight);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int expectX = layoutParams.x;

        // A tucked bubble whose x no longer matches expandedX, with no scroll running, has been
        // moved, so it stops counting as tucked and the hide timer restarts.
        if (expanded && expectX != expandedX && !scroller.isScrolling()) {
            expanded = false;
            scheduleAutoHide();
        }

        // Drop relayout requests during a scroll so a re-dock does not override the animation.
        if (scroller.isScrolling()) {
            needsRelayout = false;
        }
        // After the first nonzero-height pass, only a needsRelayout request from refreshLayout or
        // a configuration change re-docks.
        if ((height == 0 || !firstLayout) && !needsRelayout) {
            return;
        }
        if (firstLayout && height != 0) {
            computeDockPosition(width, height);
        } else {
            resolveEdge(false, expanded);
        }
        firstLayout = false;
        needsRelayout = false;
    }


    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);
        // Copy the current window position to the controller on every layout.
        controller.offsetX = layoutParams.x;
        controller.offsetY = layoutParams.y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        // Every event, UP included, enters the tracker before dispatch, so finishDrag's velocity
        // covers the whole gesture.
        velocityHelper.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                onTouchDown(rawX, rawY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                onTouchMove(rawX, rawY);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                finishDrag();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        needsRelayout = true;
        controller.onConfigurationChanged(newConfig);
        // Immediate re-dock with expand forced false; with velocityX at 0 the bubble stays tucked
        // only if it already sits past an edge.
        resolveEdge(false, false);
        scheduleAutoHide();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Becoming visible runs the same re-dock path, passing null to the controller.
            onConfigurationChanged(null);
        }
    }

    public void setOnExpandListener(ExpandListener l) {
        expandListener = l;
    }

    private void initLayoutParams(Context context) {
        layoutParams = WindowParams.createParams(context);
    }

    private void onTouchDown(int rawX, int rawY) {
        touchX = rawX;
        downRawY = rawY;
        lastRawX = touchX;
        lastRawY = downRawY;
        isClick = true;

        // Stop a pending hide so the bubble cannot tuck while it is held.
        cancelAutoHide();
    }


    private void onTouchMove(int rawX, int rawY) {
        // dx and dy measure from the down point for the slop test, while offsetX and offsetY
        // measure from the last event for the move. With slop 8 and a down at (100,200), a move to
        // (105,203) stays a click; a move to (112,204) starts the drag and moves by (7,1), because
        // the last point kept updating.
        int dx = rawX - touchX;
        int dy = rawY - downRawY;
        int offsetX = rawX - lastRawX;
        int offsetY = rawY - lastRawY;

        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            isClick = false;
        }
        lastRawX = rawX;
        lastRawY = rawY;
        if (isClick) {
            return;
        }

        moveBy(offsetX, offsetY);
    }


    public void refreshLayout() {
        needsRelayout = true;
        requestLayout();
    }

    public void detach(WindowManager wm) {
        // Cleared even when not attached, so later moves only change layoutParams.
        windowManager = null;
        if (attached) {
            cancelAutoHide();
            // An Activity context removes the window synchronously; other contexts use removeView.
            if (getContext() instanceof Activity) {
                wm.removeViewImmediate(this);
            } else {
                wm.removeView(this);
            }
            attached = false;
            expanded = false;
        }
    }

    private void moveBy(int dx, int dy) {
        WindowManager.LayoutParams lp = layoutParams;
        lp.x += dx;
        lp.y += dy;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, lp);
        }
    }


    private void initViews(Context context) {
        bubbleImage = new ImageView(context);
        bubbleSize = config.size;
        bubbleImage.setBackgroundResource(R.drawable.circle_green);
        int padding = DensityUtils.dipToPx(context, 3);
        bubbleImage.setPadding(padding, padding, padding, padding);
        bubbleImage.setImageResource(config.iconRes);
        addView(bubbleImage, new ViewGroup.LayoutParams(bubbleSize, bubbleSize));
        initLayoutParams(context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scroller = new ScrollRunner(this);
        velocityHelper = new VelocityHelper(context);
    }


    private void finishDrag() {
        // Velocity must be read before release, which recycles the tracker.
        velocityHelper.computeVelocity();
        velocityX = (int) velocityHelper.getXVelocity();
        velocityY = (int) velocityHelper.getYVelocity();

        velocityHelper.release();
        // A touch released on a tucked bubble, whether a tap or a drag, slides it fully back to
        // the nearer edge instead of opening the menu.
        if (expanded) {
            animateToEdge();
        } else if (isClick) {
            saveOffsetsAndOpenMenu();
        } else {
            // A finished drag re-docks with animation; whether it tucks depends on fling speed and
            // position in resolveEdge.
            resolveEdge(true, false);
        }
        // Reset so later resolveEdge calls do not reuse this fling.
        velocityX = 0;
        velocityY = 0;
    }


    public void scheduleAutoHide() {
        // Nothing is scheduled for a bubble that is already tucked, detached or configured without
        // auto-hide.
        if (autoHide
                && !expanded
                && attached) {
            hideHandler.schedule(this, 3 * 1000);
        }
    }

    private void computeDockPosition(int width, int height) {
        BubbleConfig.Location location = config.location;
        // autoHide is taken from config only here, on the first layout.
        autoHide = config.autoHide;
        int gravity = location.getGravity();

        int maxY = controller.screenHeight - height;
        int statusBarHeight = controller.getStatusBarHeight();

        int x = 0;
        int y = 0;

        //左/右
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            // Any gravity lacking all of the LEFT bits docks to the right edge.
            x = 0;
        } else {
            //default is right
            x = controller.screenWidth - width;
        }

        //顶部
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            y = 0;
        }
        //底部
        else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // Bottom and middle positions subtract the status bar height, top does not. Middle
            // example: a screen height of 1920, a bubble of 150 and a status bar of 60 give 960 -
            // 75 - 60 = 825.
            y = controller.screenHeight - height - statusBarHeight;
        } else {
            //default is middle
            y = controller.screenHeight / 2 - height / 2 - statusBarHeight;
        }

        int margin = config.yOffset;
        if (margin != 0) {
            y += margin;
        }
        //越界判断
        if (y < 0) {
            y = 0;
        }
        // A y beyond maxY resets to the top rather than to maxY.
        if (y > maxY) {
            y = 0;
        }

        //获取上次保存的位置
        if (hasStore) {
            TouchCallback store = ServiceLocator.get(TouchCallback.class);
            int[] screenPositions = store.getScreenPosition();
            // A stored position is used only when the array has exactly two entries and neither is
            // -1, and it is applied without bounds checks.
            if (screenPositions.length != 2) {
                setPosition(x, y);
                return;
            }
            int tempX = screenPositions[0];
            int tempY = screenPositions[1];


            if (tempX != -1 && tempY != -1) {
                setPosition(tempX, tempY);
            } else {
                setPosition(x, y);
            }
        } else {
            setPosition(x, y);
        }
    }

    public int getBubbleSize() {
        return bubbleSize;
    }

    public void setBubbleBackground(int resId) {
        bubbleImage.setBackgroundResource(resId);
    }

    private void saveOffsetsAndOpenMenu() {
        controller.offsetX = layoutParams.x;
        controller.offsetY = layoutParams.y;

        controller.openMenu();
    }


    public void attach(WindowManager wm) {
        windowManager = wm;

        if (!attached) {
            wm.addView(this, layoutParams);
            attached = true;
        }
    }

    //渐变动画贴边
    private void animateToEdge() {
        int screenWidth = controller.screenWidth;
        int halfScreen = screenWidth / 2;
        int width = getWidth();
        int halfWidth = width / 2;
        // Example: a screen of 1080 and a width of 150 give 465; an x below it docks at 0,
        // otherwise at 930.
        int centerValue = halfScreen - halfWidth;


        int finalX;
        if (layoutParams.x < centerValue) {
            finalX = 0;
        } else {
            finalX = screenWidth - width;
        }
        // Cleared before the scroll starts, so the hide timer scheduled when the scroll finishes
        // is not skipped.
        expanded = false;


        moveToX(true, finalX);
    }

    private void moveToX(boolean animated, int finalX) {
        int statusBarHeight = controller.getStatusBarHeight();

        // Keeps y between 0 and screenHeight minus status bar minus height; for example, 1920 - 60
        // - 150 = 1710, so a y of 1800 yields dy -90.
        int maxY = controller.screenHeight - statusBarHeight;

        int height = getHeight();
        int dy = 0;
        if (layoutParams.y < 0) {
            dy = 0 - layoutParams.y;
        } else if (layoutParams.y > maxY - height) {
            dy = maxY - height - layoutParams.y;
        }

        if (animated) {
            int dx = finalX - layoutParams.x;
            int duration = toAnimDuration(Math.abs(dx));
            scroller.startScroll(dx, dy, duration);
        } else {
            // Without a scroll no onScrollFinished follows, so the hide timer is scheduled here
            // and the position is not saved.
            moveBy(finalX - layoutParams.x, dy);
            scheduleAutoHide();
        }
    }

    /**
     * 渐变向左/右贴边
     *
     * @param animated 动画
     * @param expand   状态判断
     */
    void resolveEdge(boolean animated, boolean expand) {
        int screenWidth = controller.screenWidth;
        int halfScreen = screenWidth / 2;
        int width = getWidth();
        int halfW = width / 2;
        int center = halfScreen - halfW;
        int minVelocity = velocityHelper.getMinVelocity();

        int finalX;
        if (layoutParams.x < center) {

            // Left half: tuck unless expand is false, there is no leftward fling faster than the
            // minimum, and x is still on screen. Example: a velocityX of -1500 against a minimum
            // of 1000 tucks to -halfW, which is -75 for width 150.
            expanded = !(!expand
                    && (Math.abs(velocityX) <= minVelocity || velocityX >= 0)
                    && layoutParams.x >= 0);

            if (expanded) {
                finalX = -halfW;
            } else {
                finalX = 0;
            }
        } else {
            // The right half mirrors this with rightward flings and x past screenWidth - width; a
            // tuck puts the centre on the edge, for example 1080 - 75 = 1005.
            expanded = !(!expand
                    && (Math.abs(velocityX) <= minVelocity || velocityX <= 0)
                    && layoutParams.x <= screenWidth - width);

            if (expanded) {
                finalX = screenWidth - halfW;
            } else {
                finalX = screenWidth - width;
            }
        }
        // Recorded before moving so that onMeasure sees the move as the tuck itself.
        if (expanded) {
            expandedX = finalX;
        }

        moveToX(animated, finalX);
    }


    public void setRelativePosition(float xPer, float yPer) {
        int screenWidth = controller.screenWidth;
        int screenHeight = controller.screenHeight;
        // Fractions of the screen size place the bubble's left edge at x and its vertical centre
        // at y. Example: 0.5, 0.5 on 1080 by 1920 with a 150 bubble gives (540, 885). Only the
        // right and bottom edges are clamped.
        int x = (int) (screenWidth * xPer);
        int y = (int) (screenHeight * yPer);

        int right = x + getWidth();
        //右
        if (right >= screenWidth) {
            x = screenWidth - getWidth();
        }

        y -= getHeight() / 2;
        int canMoveHeight = y + getHeight();
        //下
        if (canMoveHeight >= screenHeight) {
            //最大允许高度
            y = screenHeight - getHeight();
        }

        setPosition(x, y);
    }

    public void setPosition(int x, int y) {
        WindowManager.LayoutParams lp = layoutParams;
        lp.x = x;
        lp.y = y;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, lp);
        }
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int currX, int currY) {
        // Moves the window by the difference between the two position pairs the runner reports.
        moveBy(currX - scrollX, currY - scrollY);
    }

    @Override
    public void onScrollFinished() {
        scheduleAutoHide();
        // The finished position is saved only when a TouchCallback was found.
        if (hasStore) {
            ServiceLocator.get(TouchCallback.class)
                    .savePosition(layoutParams.x, layoutParams.y);
        }
    }


    private void cancelAutoHide() {
        hideHandler.cancel(this);
    }

    private int toAnimDuration(int distance) {

        // 250 per 800 pixels of horizontal travel, so 930 pixels gives 290 and a purely vertical
        // correction gives 0.
        float screenRatio = distance * 1.0f / 800;
        float time = 250 * screenRatio;
        return (int) time;
    }
}
