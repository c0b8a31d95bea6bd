/*
 * Handles the connect button: it trims the host field, saves it under "remote_host", and checks
 * that it has the form host:port. It then disables the button and runs a ConnectTask on a new
 * thread.
 */
package com.nx.main.utils;

import android.text.TextUtils;
import android.view.View;

import com.nx.assist.AssistUtils;

class RemoteConnectClickListener implements View.OnClickListener {
    final SettingsViewHolder view;

    RemoteConnectClickListener(SettingsViewHolder settingsViewHolder) {
        view = settingsViewHolder;
    }

    @Override
    public void onClick(View view) {
        String host = this.view.hostInput.getText().toString();
        if (host != null) {
            host = host.trim();
        }
        if (TextUtils.isEmpty(host)) {
            AppInitializer.showToast("远程设备地址信息不能为空");
        } else {
            AssistUtils.putString(this.view.rootView.getContext(), "remote_host", host);
            String[] items = host.split(":");
            // The host is saved before this check. split drops trailing empty parts, so
            // "host:5555" gives two items, while "host:" gives one and "a:b:c" gives three; both
            // of those are rejected.
            if (items.length != 2) {
                AppInitializer.showToast("请正确填写远程主机地址信息例如 IP:端口");
            } else {
                this.view.connectButton.setEnabled(false);
                this.view.connectButton.setText("正在连接中,请稍等");
                new Thread(new ConnectTask(this, items)).start();
            }
        }
    }
}
