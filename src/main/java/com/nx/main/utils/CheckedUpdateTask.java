/*
 * Applies the given checked state to the holder's switch, and only afterwards attaches the holder
 * as its change listener.
 */
package com.nx.main.utils;

class CheckedUpdateTask implements Runnable {
    final SettingsViewHolder owner;
    final boolean checked;

    CheckedUpdateTask(SettingsViewHolder owner, boolean checked) {
        this.owner   = owner;
        this.checked = checked;
    }

    @Override
    public void run() {
        owner.nodeSwitch.setChecked(this.checked);
        owner.nodeSwitch.setOnCheckedChangeListener(owner);
    }
}
