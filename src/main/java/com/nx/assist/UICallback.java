/*
 * Listener with one method for confirming and one for cancelling.
 */
package com.nx.assist;

public interface UICallback {
    public void onConfirm() ;
    public void onCancel();
}
