package com.nx.main.service;

class ToggleRunnable implements Runnable {
    final MainService service;
    final boolean flag;

    ToggleRunnable(MainService mainService, boolean flag) {
        this.service = mainService;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.service.showFloatMenu(this.flag, false, 1.0f, 0.5f);
    }
}
