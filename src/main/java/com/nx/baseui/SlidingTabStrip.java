/*
 * LinearLayout that holds the tab views and draws a selection indicator under them plus a bottom
 * border. SlidingTabLayout passes the selected position and scroll fraction through
 * onViewPagerPageChanged, which stores them and redraws. onDraw then interpolates the indicator's
 * edges and color between the selected tab and the next one. Colors come from the custom colorizer
 * when one is set, otherwise from the default colorizer, which cycles through its color array.
 */
package com.nx.baseui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectionPaint;

    private final DefaultTabColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer tabColorizer;

    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw unless this is cleared, and the indicator would never be
        // drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        // The border uses the theme foreground color with alpha 0x26, about 15% opacity.
        final int defaultBottomBorderColor = withAlpha(themeForegroundColor, (byte) 0x26);

        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setIndicatorColors(0xff33b5e5);

        // 0 times density is 0, so the border rectangle drawn in onDraw has zero height.
        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        // The indicator is 3dp tall, e.g. 6px at density 2, drawn flush with the strip's bottom.
        selectedIndicatorThickness = (int) (3 * density);
        selectionPaint = new Paint();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        tabColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        tabColorizer = customTabColorizer;
        invalidate();
    }

    public void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer != null ? this.tabColorizer : defaultColorizer;


        if (childCount > 0) {
            // Requires selectedPosition to be a valid child index whenever children exist.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Blends toward the next tab while the page is partly scrolled. Example: offset 0.25,
            // current tab 0 to 100, next tab 100 to 250 gives left 25 and right 137.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }


                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectionPaint.setColor(color);
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectionPaint);
        }

        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Mixes each RGB channel by ratio, so ratio 0 returns color2's channels and ratio 1 returns
     * color1's; alpha is dropped and the result is opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {

        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Positions wrap around the array, e.g. with 3 colors position 4 uses colors[1]; the
            // array needs at least one color.
            return colors[position % colors.length];
        }

        public void setIndicatorColors(int... colors) {
            this.colors = colors;
        }

    }
}
