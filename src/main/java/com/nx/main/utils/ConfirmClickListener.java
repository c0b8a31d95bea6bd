/*
 * Maps the two dialog buttons to a yes or no result: the cancel button reports false and the sure
 * button reports true. A click on any other view, or a null callback, reports nothing.
 */
package com.nx.main.utils;

import android.view.View;

import com.xingchenguoji102622048.R;

final class ConfirmClickListener implements ButtonDialog.OnButtonClickListener {
    final ConfirmDialog.ConfirmCallback resultListener;

    ConfirmClickListener(ConfirmDialog.ConfirmCallback resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, View view) {
        if (view.getId() == R.id.dialog_cancel) {
            if (this.resultListener != null) {
                this.resultListener.onResult(false);
            }
        } else if (view.getId() == R.id.dialog_sure) {
            if (this.resultListener != null) {
                this.resultListener.onResult(true);
            }
        }
    }
}
