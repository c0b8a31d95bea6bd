package com.nx.main.utils;

import android.view.View;

import com.xingchenguoji102622048.R;

final class ConfirmClickListener implements ButtonDialog.OnButtonClickListener {
    final MessageBox2.ConfirmCallback resultListener;

    ConfirmClickListener(MessageBox2.ConfirmCallback resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onButtonClick(ButtonDialog dialog, View view) {
        if (view.getId() == R.id.dialog_cancel) {
            MessageBox2.ConfirmCallback cb = this.resultListener;
            if (cb != null) {
                cb.onResult(false);
            }
        } else if (view.getId() == R.id.dialog_sure) {
            MessageBox2.ConfirmCallback cb2 = this.resultListener;
            if (cb2 != null) {
                cb2.onResult(true);
            }
        }
    }
}
