/*
 * Makes a GridView measure tall enough for all its rows, so that it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package com.nx.main.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ZQScrollGridView extends GridView {
    public ZQScrollGridView(Context context) {
        this(context, null);
    }

    public ZQScrollGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large bound lets GridView report its full content height; shifting
        // by 2 keeps the size inside the bits that a MeasureSpec reserves for size.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
