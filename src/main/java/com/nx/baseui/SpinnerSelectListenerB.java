package com.nx.baseui;

import android.view.ViewTreeObserver;
import android.widget.Spinner;

import com.xingchenguoji102622048.R;

/**
 * Selects a spinner item once after the next layout, clearing the marker tag first.
 */
class SpinnerSelectListenerB implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final NativeLayoutManager owner;

    final Spinner spinner;

    final int position;

    SpinnerSelectListenerB(NativeLayoutManager nativeLayoutManager,
            Spinner spinner2, int index) {
        super();
        this.owner = nativeLayoutManager;
        this.spinner = spinner2;
        this.position = index;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering stops the selection from repeating on later layout passes.
        spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        spinner.setTag(R.id.tagSpinner,null);
        spinner.setSelection(position);
    }
}
