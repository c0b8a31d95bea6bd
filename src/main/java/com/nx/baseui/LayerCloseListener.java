package com.nx.baseui;

import android.text.TextUtils;
import android.view.View;

import com.nx.assist.AssistNative;

class LayerCloseListener implements View.OnClickListener {

    final NativeLayoutManager owner;
    final String key;

    LayerCloseListener(NativeLayoutManager o, String k) {
        owner = o;
        key = k;
    }

    public void onClick(View v) {
        // A non-empty layer result is sent under this key with code 0; an empty or null result
        // opens the popup instead.
        String jsonGot = owner.layers[owner.layerIndexByName.get(key)].getResult();
        if(!TextUtils.isEmpty(jsonGot))
        {
            AssistNative.notifyCall(this.key, jsonGot, 0);
        }
        else{
            owner.showPopupWindow(key);
        }
    }
}
