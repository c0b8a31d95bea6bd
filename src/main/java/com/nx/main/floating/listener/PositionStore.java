/*
 * Single-method contract for receiving an x and y position to save.
 */
package com.nx.main.floating.listener;

public interface PositionStore {

    void savePosition(int x, int y);

}
