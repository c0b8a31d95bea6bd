package com.nx.sdk;

import android.app.Dialog;
import android.widget.TextView;

import com.nx.assist.CommonDialog;
import com.nx.assist.ResourceIds;
import com.nx.assist.ResourceIds2;

class UpdateTipSetter implements CommonDialog.ViewInitializer {
    final AdManager owner;

    UpdateTipSetter(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onInit(Dialog dialog) {
        TextView tv = dialog.findViewById(ResourceIds2.msg);
        tv.setText(ResourceIds.update_tip);
    }
}
