/*
 * Reports the outcome of a remote-device connection as a toast, either success or a hint to check
 * IP and port. It then restores the connect button's label and enables the button again.
 */
package com.nx.main.utils;

import com.xingchenguoji102622048.R;

class ConnectResultTask implements Runnable {
    final SettingsViewHolder owner;
    final boolean success;

    ConnectResultTask(SettingsViewHolder owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public void run() {
        AppInitializer.showToast(this.success ? "连接远程设备成功" : "连接远程设备失败,请确认ip和端口是否正确");
        owner.connectButton.setText(R.string.connect);
        owner.connectButton.setEnabled(true);
    }
}
