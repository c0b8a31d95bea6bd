/*
 * Connects to a remote service on a worker thread, with the host and port taken from args, and
 * hands the boolean outcome back to the owner's view.
 */
package com.nx.main.utils;

import com.nx.assist.AssistNative;

class ConnectTask implements Runnable {
    final String[] args;
    final RemoteConnectClickListener owner;

    ConnectTask(RemoteConnectClickListener owner, String[] args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void run() {
        try {
            // args[0] is the host and args[1] the port text; a non-numeric port, a missing element
            // or any exception from the connect all report false.
            int port = Integer.parseInt(args[1]);
            boolean status = AssistNative.connectService(args[0], port);
            owner.view.updateConnectResult(status);
        } catch (Exception e) {
            owner.view.updateConnectResult(false);
        }
    }
}
