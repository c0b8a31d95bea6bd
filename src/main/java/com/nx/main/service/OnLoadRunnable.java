package com.nx.main.service;

/**
 * Retries every 500 ms until a listener is set. uiLoaded is true from the first attempt.
 */
class OnLoadRunnable implements Runnable {
    final MainService service;

    OnLoadRunnable(MainService mainService) {
        service = mainService;
    }

    @Override
    public void run() {
        try {
            this.service.uiLoaded = true;
            if (this.service.listener != null) {
                this.service.listener.onLoad(this.service.contentView);
            } else {
                this.service.mainHandler.postDelayed(this, 500);
            }
        } catch (Exception th) {
        }
    }
}
