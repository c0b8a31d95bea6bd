package com.nx.main.service;

class ServiceRefreshTask implements Runnable {
    final MainService service;

    ServiceRefreshTask(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.stopScript();
    }
}
