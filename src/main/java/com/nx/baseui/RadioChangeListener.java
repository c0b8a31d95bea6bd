/*
 * Forwards a radio group's check change to AssistNative.notifyCall with code 1.
 */
package com.nx.baseui;

import android.text.TextUtils;
import android.widget.RadioGroup;

import com.nx.assist.AssistNative;
import com.xingchenguoji102622048.R;

class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {

    final NativeLayoutManager owner;

    RadioChangeListener(NativeLayoutManager o) {
        owner = o;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group's R.id.tagChange tag is the payload and its plain tag the key; nothing is sent
        // if either is empty.
        String json = (String) group.getTag(R.id.tagChange);
        if (json != null) {
            String key = (String) group.getTag();
            if(!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)){
                AssistNative.notifyCall(key, json, 1);
            }
        }
    }
}
