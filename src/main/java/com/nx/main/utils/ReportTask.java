/*
 * Runnable that shows its message through the ToastManager of AppInitializer.context and swallows
 * any exception.
 */
package com.nx.main.utils;

import com.nx.assist.ToastManager;

final class ReportTask implements Runnable {
    final String message;

    ReportTask(String msg) {
        message = msg;
    }

    @Override
    public void run() {
        try {
            ToastManager.getInstance(AppInitializer.context).post(message, -1, -1, 16);
        } catch (Exception ignored) {
        }
    }
}
