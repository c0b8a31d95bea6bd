/*
 * One-shot layout listener for a spinner built by ItemLayoutFactory. On the spinner's first global
 * layout it unregisters itself, selects the stored position, and only after that clears the
 * spinner's tagSpinner tag.
 */
package com.nx.baseui;

import android.view.ViewTreeObserver;
import android.widget.Spinner;

import com.xingchenguoji102622048.R;

class SpinnerCreateSelectListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final ItemLayoutFactory owner;

    final Spinner spinner;

    final int position;

    SpinnerCreateSelectListener(ItemLayoutFactory factory, Spinner spinner,
            int index) {
        this.owner = factory;
        this.spinner = spinner;
        this.position = index;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first means later layout passes do not reselect the position.
        spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        spinner.setSelection(position);
        spinner.setTag(R.id.tagSpinner,null);
    }
}
