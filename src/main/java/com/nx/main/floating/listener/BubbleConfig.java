package com.nx.main.floating.listener;

import android.view.Gravity;

/**
 * Bubble settings: size in px, icon resource, the edge it docks to first, whether it tucks half
 * off screen when idle, and a vertical offset from the docked position.
 */
public class BubbleConfig {
    public int size;
    public int iconRes;
    public Location location;
    /**
     * Tucks away by default.
     */
    public boolean autoHide = true;
    /**
     * px added to the docked y; 0 keeps the bubble at the vertical centre.
     */
    public int yOffset = 0;

    public BubbleConfig(int size, int iconRes, Location location) {
        this.size = size;
        this.iconRes = iconRes;
        this.location = location;
    }

    public enum Location {
        /**
         * The only location: the right edge, vertically centred.
         */
        RIGHT_CENTER(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        private final int gravity;

        Location(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }
}
