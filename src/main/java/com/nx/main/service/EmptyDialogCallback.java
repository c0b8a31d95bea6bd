package com.nx.main.service;

import com.nx.main.floating.gesture.ExpandListener;

class EmptyDialogCallback implements ExpandListener {
    final MainService service;

    EmptyDialogCallback(MainService service) {
        this.service = service;
    }

    @Override
    public void onExpand() {
    }

    @Override
    public void onCollapse() {
    }
}
