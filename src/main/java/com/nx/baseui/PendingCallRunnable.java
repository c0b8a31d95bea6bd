package com.nx.baseui;

/**
 * Runs one pending call on the owner when it is executed, such as from a posted task.
 */
class PendingCallRunnable implements Runnable {
    
    final NativeLayoutManager owner;

    final NativeLayoutManager.PendingCall call;

    PendingCallRunnable(NativeLayoutManager nativeLayoutManager,
            NativeLayoutManager.PendingCall call) {
        super();
        this.owner = nativeLayoutManager;
        this.call = call;
    }

    @Override
    public void run() {
        // runRequest is static, so the owner is passed in. The call runs on whatever thread
        // executes this runnable.
        NativeLayoutManager.runRequest(owner, call);
    }
}
