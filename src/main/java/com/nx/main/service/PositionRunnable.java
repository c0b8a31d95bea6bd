package com.nx.main.service;

/**
 * Moves the menu to a relative position and saves it for later rotations.
 */
class PositionRunnable implements Runnable {
    final MainService service;
    final float relX;
    final float relY;

    PositionRunnable(MainService service, float relx, float rely) {
        this.service = service;
        relX = relx;
        relY = rely;
    }

    @Override
    public void run() {
        this.service.showFloatMenu(true, true, this.relX, this.relY);
    }
}
