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
        // closes the layer instead.
        String jsonGot = owner.windows[owner.layerIndexByName.get(key)].getTag();
        if(!TextUtils.isEmpty(jsonGot))
        {
            AssistNative.notifyCall(this.key, jsonGot, 0);
        }
        else{
            NativeLayoutManager.closeLayer(owner, key);
        }
    }
}
