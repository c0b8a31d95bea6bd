package com.nx.main.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screen's switch.
 */
public class Switch extends android.widget.Switch {
    public Switch(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
