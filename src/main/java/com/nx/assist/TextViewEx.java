/*
 * TextView whose measuring ignores its text: it sizes itself only from the measure specs and
 * suggested minimums, logging each result.
 */
package com.nx.assist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewEx extends TextView  {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minw = getSuggestedMinimumWidth() ;

        // getDefaultSize takes the spec size for both AT_MOST and EXACTLY and the minimum only for
        // UNSPECIFIED, so wrap_content fills the space offered.
        int w = getDefaultSize(minw, widthMeasureSpec);

        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        Log.i("NX", "measure:" + w + ";" + h);
        this.setMeasuredDimension(w, h);
    }
    public TextViewEx(Context context) {
        super(context) ;
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs) ;
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
