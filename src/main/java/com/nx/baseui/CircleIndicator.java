package com.nx.baseui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.xingchenguoji102622048.R;

/**
 * Row of page dots; IndicatorPageListener moves the selected dot when the page changes.
 */
public class CircleIndicator extends LinearLayout {

    ViewPager viewPager;

    /**
     * Both animators are created with no target: this one fades alpha from 0.5 to 1, the next from
     * 1 back to 0.5.
     */
    Animator selectAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.5f, 1f);

    Animator unselectAnimator = ObjectAnimator.ofFloat(null, "alpha", 1f, 0.5f);

    /**
     * Starts at -1, a position no page can have.
     */
    int lastPosition = -1;

    int selectedBackgroundResId = R.drawable.circle_blue;

    int unselectedBackgroundResId = R.drawable.circle_green;

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
