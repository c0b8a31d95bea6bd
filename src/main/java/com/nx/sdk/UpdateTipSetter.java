/*
 * Show listener for a ButtonDialog that fills the dialog's msg TextView with the update_tip string
 * each time it is shown, so the dialog's layout must contain a view with id msg.
 */
package com.nx.sdk;

import android.app.Dialog;
import android.widget.TextView;

import com.nx.main.utils.ButtonDialog;
import com.xingchenguoji102622048.R;

class UpdateTipSetter implements ButtonDialog.OnShowListener {
    final AdManager owner;

    UpdateTipSetter(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(Dialog dialog) {
        TextView tv = dialog.findViewById(R.id.msg);
        tv.setText(R.string.update_tip);
    }
}
