/*
 * Horizontally scrolling tab bar kept in step with a ViewPager. setViewPager clears the strip,
 * installs TabPageChangeListener on the pager and builds one tab view per adapter page. Pager
 * scroll and selection events then move the strip's indicator and scroll the bar, while
 * TabClickListener turns a tab click into setCurrentItem. Because the internal listener takes the
 * pager's listener slot, a client listener set through setOnPageChangeListener receives each pager
 * event only after the bar has handled it.
 */
package com.nx.baseui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xingchenguoji102622048.R;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sole child of this scroll view; its children are the tab views in page order, so a child
     * index equals a page index.
     */
    public final SlidingTabStrip tabStrip;
    public ViewPager viewPager;
    /**
     * Zero means no custom tab layout, and createDefaultTabView supplies each tab.
     */
    private int tabLayoutId;
    private int tabTitleId;
    /**
     * 24dp in pixels, e.g. 48px at density 2; scrollToTab stops this far short of the target tab
     * so part of the previous tab stays visible.
     */
    private int tabScrollOffset;
    /**
     * Content descriptions keyed by page index; a tab without an entry gets none.
     */
    private SparseArray<String> tabDescriptions = new SparseArray<String>();
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Read only while tabs are built, so it must be set before setViewPager or addTab to take
     * effect.
     */
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the bar's width, which the equal weights
        // of distributeEvenly rely on.
        setFillViewport(true);

        tabScrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }


    /**
     * Needs a pager already set whose adapter is a TabPagerAdapter; re-setting the adapter and
     * calling setViewPager rebuilds every tab view from scratch.
     */
    public void addTab(LinearLayout pageBody, String pageTitle) {
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        adapter.addPage(pageBody, pageTitle);
        viewPager.setAdapter(adapter);
        setViewPager(viewPager);
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * A null pager just clears the strip. setOnPageChangeListener replaces whatever listener the
     * pager had, which is why client callbacks go through pageChangeListener instead.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new TabPageChangeListener());
            populateTabStrip();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Scrolling happens once the view is attached, so the bar shows the pager's current tab
        // even if the page was chosen earlier.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final SlidingTabLayout.TabClickListener tabClickListener = new SlidingTabLayout.TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // Inflated with the strip as parent for layout params but not attached; the strip adds
            // it at the end of the loop.
            if (tabLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId, tabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(tabTitleId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // If the custom layout has no view with tabTitleId, or no custom layout is set, the
            // tab itself serves as the title when it is a TextView.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            // The cast holds for the default tab, which sets LinearLayout params, and for a layout
            // inflated against the strip; width 0 with weight 1 gives every tab an equal share.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            // These settings override the default view's 12sp and all-caps, so each tab ends up
            // 14sp in mixed case with the selector_tab color list.
            tabTitleView.setTextColor(getResources().getColorStateList(R.color.selector_tab));

            tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            tabTitleView.setText(adapter.getPageTitle(i));
            tabTitleView.setAllCaps(false);
            tabView.setOnClickListener(tabClickListener);

            String desc = tabDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // Sets the initial selected state; later changes come from onPageSelected.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    public TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setSingleLine(true);

        return textView;
    }

    /**
     * Scrolls so the tab's left edge plus positionOffset sits tabScrollOffset from the left,
     * except for the first tab at rest. Example: tab 2 with left 300, offset 0 and a 48px
     * tabScrollOffset gives scrollTo(252); tab 0 at rest gives 0.
     */
    public void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabScrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Routes pager events to the strip and the bar, then to the client listener; scrollState
     * records the last scroll state for onPageSelected.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener{

        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Converts the page fraction into pixels across the current tab, e.g. 0.5 of a 200px
            // tab adds 100.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;

            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator and bar, so only
            // a selection made while idle moves them here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0);
                scrollToTab(position, 0);
            }

            final int tabCount = tabStrip.getChildCount();
            // Marks exactly the tab at the selected position as selected, which drives the
            // selector_tab text colors.
            for (int i = 0; i < tabCount; i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the clicked view's index among the strip's children and makes that page
            // current.
            for (int tabIndex = 0, count = tabStrip.getChildCount(); tabIndex < count; ++tabIndex) {
                if (v == tabStrip.getChildAt(tabIndex)) {
                    viewPager.setCurrentItem(tabIndex);
                    return;
                }
            }
        }
    }

    /**
     * Supplies the indicator color for a tab position; SlidingTabStrip.onDraw asks it for the
     * current tab and the next one.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);
    }
}
