package com.nx.main.service;

class DelayedShowTask implements Runnable {
    final MainService service;

    DelayedShowTask(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.toggleScript(true);
    }
}
