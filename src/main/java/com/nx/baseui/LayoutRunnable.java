/*
 * Runnable whose run calls reset on the NativeLayoutManager it was built with.
 */
package com.nx.baseui;

class LayoutRunnable implements Runnable {
    
    final NativeLayoutManager owner;
    
    LayoutRunnable(NativeLayoutManager nativeLayoutManager) {
        this.owner = nativeLayoutManager;
    }

    @Override
    public void run() {
        owner.reset();
    }
}
