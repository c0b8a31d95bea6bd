/*
 * One-shot layout listener for NativeLayoutManager spinners. On the first global layout it
 * unregisters itself, clears the spinner's tagSpinner tag, then selects the stored position, so
 * the tag is already null when setSelection runs.
 */
package com.nx.baseui;

import android.view.ViewTreeObserver;
import android.widget.Spinner;

import com.xingchenguoji102622048.R;

class SpinnerItemsSelectListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final NativeLayoutManager owner;

    final Spinner spinner;

    final int position;

    SpinnerItemsSelectListener(NativeLayoutManager nativeLayoutManager,
            Spinner spinner, int index) {
        super();
        this.owner = nativeLayoutManager;
        this.spinner = spinner;
        this.position = index;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first keeps later layout passes from resetting the selection.
        spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        spinner.setTag(R.id.tagSpinner, null);
        spinner.setSelection(position);
    }
}
