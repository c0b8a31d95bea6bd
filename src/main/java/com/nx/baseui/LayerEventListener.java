/*
 * Click listener that reports "exit" with code 100 through AssistNative.notifyCall under its layer
 * key.
 */
package com.nx.baseui;

import android.view.View;

import com.nx.assist.AssistNative;

class LayerEventListener implements View.OnClickListener {

    final NativeLayoutManager owner;
    final String key;

    LayerEventListener(NativeLayoutManager o, String k) {
        owner = o;
        key = k;
    }
    public void onClick(View v) {
        AssistNative.notifyCall(key, "exit", 100);
    }
}
