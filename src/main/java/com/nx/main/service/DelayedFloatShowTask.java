package com.nx.main.service;

class DelayedFloatShowTask implements Runnable {
    final MainService service;
    final float value;

    DelayedFloatShowTask(MainService service, float value) {
        this.service = service;
        this.value   = value;
    }

    @Override
    public void run() {
        this.service.showFloatMenu(true, true, 1.0f, this.value);
    }
}
