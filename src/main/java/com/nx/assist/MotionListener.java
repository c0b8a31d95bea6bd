package com.nx.assist;

/**
 * Callbacks for screen on/off, zoom, scroll and enabled state.
 */
public interface MotionListener {
    void onScreenChanged(boolean on);

    void onZoom(float ratio, int limit);

    void onScroll(float position, float amount);

    void onEnabledChanged(boolean visible);
}
