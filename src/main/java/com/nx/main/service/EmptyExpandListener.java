/*
 * A no-op expand listener: both the expand and the collapse callbacks return at once without
 * touching the service it holds.
 */
package com.nx.main.service;

import com.nx.main.floating.gesture.ExpandListener;

class EmptyExpandListener implements ExpandListener {
    final MainService service;

    EmptyExpandListener(MainService service) {
        this.service = service;
    }

    @Override
    public void onExpand() {
    }

    @Override
    public void onCollapse() {
    }
}
