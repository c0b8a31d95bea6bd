/*
 * STAND-IN for the support design library's android.support.design.widget.TabLayout (design, not
 * served as a jar by the registries here). Only setupWithViewPager is called: it shows one tab per
 * page of the served support-v4 ViewPager's adapter, titled by getPageTitle, marks the current page
 * (underline, full-strength text) and switches the page on a tab click. The adapter may be set or
 * change after setup; the tabs follow it on the next layout pass.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    private static final int INDICATOR_COLOR = 0xFF2196F3;
    private static final float UNSELECTED_ALPHA = 0.6f;

    private ViewPager viewPager;
    private PagerAdapter shownAdapter;
    private final List<CharSequence> shownTitles = new ArrayList<>();
    private int selected = -1;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    syncTabs();
                }
            };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(INDICATOR_COLOR);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        shownAdapter = null;
        shownTitles.clear();
        removeAllViews();
        if (pager != null) {
            // Replaces any page listener already on the pager, unlike TabLayout, which adds its
            // own with addOnPageChangeListener.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        syncTabs();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adapter changes show only on a layout pass here, unlike TabLayout, which observes the
        // adapter itself.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        syncTabs();
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /** Rebuilds the tabs when the pager's adapter, its page count or a title has changed. */
    private void syncTabs() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        List<CharSequence> titles = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                titles.add(adapter.getPageTitle(i));
            }
        }
        if (adapter == shownAdapter && titlesEqual(titles, shownTitles)) {
            return;
        }
        shownAdapter = adapter;
        shownTitles.clear();
        shownTitles.addAll(titles);
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            addView(createTab(i, titles.get(i)), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selected = -1;
        selectTab(viewPager.getCurrentItem());
    }

    private static boolean titlesEqual(List<CharSequence> a, List<CharSequence> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            String x = a.get(i) == null ? null : a.get(i).toString();
            String y = b.get(i) == null ? null : b.get(i).toString();
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }

    private View createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
                selectTab(position);
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected >= 0 && selected < getChildCount()) {
            View tab = getChildAt(selected);
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
                    indicatorPaint);
        }
    }
}
