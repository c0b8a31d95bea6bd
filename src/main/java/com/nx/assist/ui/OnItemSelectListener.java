/*
 * Callback for selection changes; isUserOpSelect is false when code made the change.
 */
package com.nx.assist.ui;

public interface OnItemSelectListener {

  public void OnSelectChange(int index, boolean isUserOpSelect);
}
