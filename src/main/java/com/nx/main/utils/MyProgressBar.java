/*
 * Progress bar that paints a centred percentage label over the standard bar. It keeps its own
 * copies of progress and max by overriding setProgress and setMax, and onDraw turns them into a
 * whole percent capped at 100. When the bar is inflated, text size and colour come from the
 * textSize and textColor attributes, with 15 and black as the defaults.
 */
package com.nx.main.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.xingchenguoji102622048.R;

public class MyProgressBar extends ProgressBar {
    private Paint textPaint = null;
    private Paint fillPaint = null;
    private boolean showText = true;
    /**
     * Copies stored by the setters below and read only by onDraw.
     */
    private int progress, max;
    public MyProgressBar(Context context) {
        super(context);
        init(context, null);
    }
    public void init(Context context, AttributeSet attrs) {
        textPaint = new Paint();
        fillPaint = new Paint();
        // With null attrs, as from the one-argument constructor, both defaults apply.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.textSize, R.attr.textColor});
        int textSize = a.getInt(0, 15);
        int textColor = a.getColor(1, Color.BLACK);
        a.recycle();
        // The size is multiplied by the density cast to int, e.g. 15 at density 3 gives 45 pixels.
        textSize = textSize*(int)context.getResources().getDisplayMetrics().density;
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(textColor);
        fillPaint.setARGB(255, 0, 255, 0);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero max becomes 1 before the division, and the field keeps that 1 afterwards.
        if (max == 0) {
            max = 1;
        }
        // Example: progress 30 of max 200 gives 3000 / 200 = 15, shown as 15%.
        int tempProgress = (int)((float)progress * 100 / (float)max);
        tempProgress = tempProgress > 100 ? 100 : tempProgress;
        String text = tempProgress + "%";
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // Text bounds are measured from the baseline, so subtracting the bounds' centre from the
        // view's centre centres the glyphs; e.g. height 40 with bounds top -12 and bottom 0 puts
        // the baseline at y 26.
        int x = (getWidth()/2) - rect.centerX();
        int y = (getHeight()/2) - rect.centerY();
        if (showText) {
            canvas.drawText(text, x, y, textPaint);
        }
    }
    @Override
    public void setMax(int max) {
        // Stored before calling super, so onDraw uses the same value as the base bar.
        this.max = max;
        super.setMax(max);
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        super.setProgress(progress);
    }
    public void setShowText(boolean show) {
        this.showText = show;
    }

    /**
     * Takes raw pixels, unlike init, which applies the density factor.
     */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyProgressBar(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
}
