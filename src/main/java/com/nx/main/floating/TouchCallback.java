package com.nx.main.floating;

/**
 * Optional store for the bubble position, looked up through ServiceLocator. getScreenPosition
 * returns {x, y}, with -1 for a value that was never saved.
 */
public interface TouchCallback {
    /**
     * Stores the bubble position in px for a later getScreenPosition to return.
     */
    void savePosition(int x, int y);

    int[] getScreenPosition();
}
