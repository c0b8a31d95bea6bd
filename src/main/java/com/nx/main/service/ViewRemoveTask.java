/*
 * Detaches the service's content view from any current parent, then passes it to the listener's
 * onLoad. A null view skips both steps, and any exception is swallowed.
 */
package com.nx.main.service;

import android.view.ViewGroup;

class ViewRemoveTask implements Runnable {
    final MainService service;

    ViewRemoveTask(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            if (this.service.contentView != null) {
                // A view can have only one parent, so it is detached first; adding a view that
                // still has a parent would throw.
                if (this.service.contentView.getParent() != null) {
                    ((ViewGroup) this.service.contentView.getParent())
                            .removeView(this.service.contentView);
                }
                this.service.listener.onLoad(this.service.contentView);
            }
        } catch (Exception ignored) {
        }
    }
}
