/*
 * Runnable that defers a ToastManager.show call with a tag, position and size to whichever thread
 * runs it.
 */
package com.nx.assist;

class ShowToastTask implements Runnable {
    final ToastManager toastManager;
    final String tag;
    final int x,y,size;
    ShowToastTask(ToastManager manager, String tag,int x,int y,int size) {
        this.toastManager = manager;
        this.tag = tag;
        this.x = x;
        this.y = y;
        this.size = size;
    }

    @Override
    public void run() {
        this.toastManager.show(this.tag,this.x,this.y,this.size);
    }
}
