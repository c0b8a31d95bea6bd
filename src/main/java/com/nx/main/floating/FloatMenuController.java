package com.nx.main.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.nx.main.floating.gesture.ExpandListener;
import com.nx.main.floating.listener.BubbleConfig;
import com.nx.main.floating.listener.FloatingBubbleView;
import com.nx.main.floating.listener.TouchOverlayView;
import com.nx.main.libarary.menu.FloatMenu;
import com.nx.main.libarary.menu.FloatMenuSize;
import com.nx.main.libarary.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the edge bubble, the radial menu and the touch layer. Tapping the bubble opens the menu
 * (openMenu); when the menu has closed, showBubble puts the bubble back in charge.
 */
public class FloatMenuController {

    public interface OnHideListener {
        /**
         * Called by hide while the windows are still attached.
         */
        void onHide();
    }

    /**
     * Display size in px, read again on every configuration change.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Window position of the bubble, kept up to date by the bubble; the menu opens from it.
     */
    public int offsetX;
    public int offsetY;

    private WindowManager windowManager;
    private FloatingBubbleView bubble;
    private FloatMenu menu;
    private TouchOverlayView touchView;
    /**
     * The order of items is the slot order used by setItemIcon.
     */
    private List<MenuItem> items = new ArrayList<>();
    private OnHideListener hideListener;
    /**
     * True between showAt and hide; it makes repeated showAt or hide calls do nothing.
     */
    private boolean visible;

    public FloatMenuController(Context context, BubbleConfig config, FloatMenuSize size) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Computed before the bubble and the menu are built, because they receive this controller.
        computeScreenSize();
        bubble = new FloatingBubbleView(context, this, config);
        menu = new FloatMenu(context, this, size);
        touchView = new TouchOverlayView(context, this);
    }

    private void computeScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public void addMenuItem(MenuItem item) {
        // The item shows only after refresh rebuilds the menu.
        items.add(item);
    }

    /**
     * Rebuilds the menu views from the items added so far.
     */
    public void refresh() {
        // Cleared first, so refreshing twice does not add each item twice.
        menu.clearMenu();
        for (MenuItem item : items) {
            menu.addMenuItem(item);
        }
    }

    public void setOnExpandListener(ExpandListener listener) {
        menu.setOnExpandListener(listener);
    }

    public void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    /**
     * Shows the icon of a menu slot, in the order the items were added.
     */
    public void setItemIcon(int slot, int resId) {
        menu.setItemIcon(slot, resId);
    }

    public void setBubbleBackground(int resId) {
        bubble.setBubbleBackground(resId);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isPanelVisible() {
        return menu.isExpanded();
    }

    /**
     * Adds the bubble and the touch layer to the screen; with save, the bubble moves to the
     * relative position (0 to 1 of the screen).
     */
    public void showAt(boolean save, final float relx, final float rely) {
        if (!visible) {
            visible = true;
            bubble.setVisibility(View.VISIBLE);
            touchView.attach(windowManager);
            bubble.attach(windowManager);
            // This keeps the menu closed whenever the bubble appears.
            menu.hide(windowManager);
        }
        // A height of 0 means the bubble has not been laid out yet.
        if (save && bubble.getHeight() == 0) {
            // The first layout docks the bubble, so the position is applied after it.
            bubble.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed so that later layouts do not move the bubble back to the saved
                    // position.
                    bubble.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bubble.setRelativePosition(relx, rely);
                }
            });
        } else if (save) {
            bubble.setRelativePosition(relx, rely);
        }
    }

    /**
     * Removes the bubble, the menu and the touch layer; the hide listener closes an open panel
     * first.
     */
    public void hide() {
        if (!visible) {
            return;
        }
        if (hideListener != null) {
            // Runs before visible is cleared and the windows are removed, so the listener can
            // still close the panel.
            hideListener.onHide();
        }
        visible = false;
        bubble.detach(windowManager);
        menu.hide(windowManager);
        touchView.detach(windowManager);
    }

    /**
     * Closes the radial menu if it is open.
     */
    public void dismissMenu() {
        menu.onAutoHide();
    }

    /**
     * The bubble size in px; the menu centres its icon on it.
     */
    public int getBubbleSize() {
        return bubble.getBubbleSize();
    }

    /**
     * Called when the menu has closed: the bubble is shown again and may tuck away later.
     */
    public void showBubble() {
        bubble.setVisibility(View.VISIBLE);
        bubble.scheduleAutoHide();
        menu.hide(windowManager);
    }

    /**
     * Called on a tap of the bubble: opens the radial menu at the bubble.
     */
    public void openMenu() {
        // With no items, a tap on the bubble does nothing.
        if (!items.isEmpty()) {
            menu.show(windowManager);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The size is re-read before showBubble, so a rotation also closes an open menu.
        computeScreenSize();
        showBubble();
    }

    public int getStatusBarHeight() {
        // The status bar height is the touch layer's offset from the top of the screen.
        return touchView.getVerticalOffset();
    }

    public void onTouchViewLayout() {
        // The bubble is laid out again once the touch layer knows the status bar height.
        bubble.refreshLayout();
    }
}
