package com.nx.baseui;

import android.view.ViewTreeObserver;
import android.widget.Spinner;

import com.xingchenguoji102622048.R;

/**
 * Applies a spinner selection once after layout, then clears the marker tag.
 */
class SpinnerSelectListenerC implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final ItemLayoutFactory owner;

    final Spinner spinner;

    final int position;

    SpinnerSelectListenerC(ItemLayoutFactory rowFactory2, Spinner spinner2,
            int index) {
        this.owner = rowFactory2;
        this.spinner = spinner2;
        this.position = index;
    }

    @Override
    public void onGlobalLayout() {
        spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Here the tag is cleared after selecting, so a listener triggered by the selection still
        // sees the marker.
        spinner.setSelection(position);
        spinner.setTag(R.id.tagSpinner,null);
    }
}
