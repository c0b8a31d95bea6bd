package com.nx.baseui;

/**
 * Runs one pending call on the owner when it is executed, such as from a posted task.
 */
class TabRunnable implements Runnable {
    
    final NativeLayoutManager owner;

    final NativeLayoutManager.PendingCall tab;

    TabRunnable(NativeLayoutManager nativeLayoutManager,
            NativeLayoutManager.PendingCall tab) {
        super();
        this.owner = nativeLayoutManager;
        this.tab = tab;
    }

    @Override
    public void run() {
        NativeLayoutManager.runRequest(owner, tab);
    }
}
