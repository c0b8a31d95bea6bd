package com.nx.baseui;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.nx.assist.AssistNative;
import com.xingchenguoji102622048.R;

/**
 * Reports checkbox changes to the engine through AssistNative.notifyCall.
 */
class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

    final NativeLayoutManager owner;

    CheckBoxChangeListener(NativeLayoutManager o) {
        owner = o;
    }

    public void onCheckedChanged(CompoundButton box, boolean isChecked) {
        // Reported with code 1 like a radio change; the checked state is not sent.
        String function = (String) box.getTag(R.id.tagChange);
        String key = (String) box.getTag();
        // A box reports only when it has both a change function and a name; any other box changes
        // silently.
        if (!TextUtils.isEmpty(function) && !TextUtils.isEmpty(key)) {
            AssistNative.notifyCall(key, function, 1);
        }
    }
}
