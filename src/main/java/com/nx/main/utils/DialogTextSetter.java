/*
 * Show listener that writes the stored text into the dialog's dialog_text view; the layout must
 * contain that view as a TextView.
 */
package com.nx.main.utils;

import android.app.Dialog;
import android.widget.TextView;

import com.xingchenguoji102622048.R;

final class DialogTextSetter implements ButtonDialog.OnShowListener {
    final String text;

    DialogTextSetter(String text) {
        this.text = text;
    }

    @Override
    public void onShow(Dialog dialog) {
        ((TextView) dialog.findViewById(R.id.dialog_text)).setText(this.text);
    }
}
