/*
 * One-shot layout listener that restores a spinner's selection for NativeLayoutManager: on the
 * first global layout it unregisters itself, clears tagSpinner and then selects the stored
 * position.
 */
package com.nx.baseui;

import android.view.ViewTreeObserver;
import android.widget.Spinner;

import com.xingchenguoji102622048.R;

class SpinnerRestoreSelectListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final NativeLayoutManager owner;

    final Spinner spinner;

    final int position;

    SpinnerRestoreSelectListener(NativeLayoutManager nativeLayoutManager,
            Spinner spinner, int index) {
        super();
        this.owner = nativeLayoutManager;
        this.spinner = spinner;
        this.position = index;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first means the stored position is applied once, on the first layout only,
        // and never again.
        spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        spinner.setTag(R.id.tagSpinner,null);
        spinner.setSelection(position);
    }
}
