/*
 * Two-pane horizontal layout: a scrolling vertical RadioGroup of tabs on the left, a 1dp black
 * divider, and a frame on the right that shows one ScrollView page at a time. The constructor
 * builds this whole tree and registers itself as the group's listener. Checking a radio button
 * calls setSelectTab, which swaps the frame's single child for the page at that index.
 */
package com.nx.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

public class SetLayout extends LinearLayout implements RadioGroup.OnCheckedChangeListener{

    private final static int[] tabIndices = new int[]{0, 1, 2, 3, 4, 5, 6};
    private RadioGroup tabGroup;
    private FrameLayout contentFrame;
    private List<ScrollView> pages;
    private int basePadding;
    private int pendingTab = 0;
    private int selectedTab;

    public SetLayout(Context context) {
        this(context, null);
    }

    public SetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 10dp converted to pixels, e.g. 20px at density 2; it pads the tab group and both sides
        // of the content frame.
        this.basePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        //根布局
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        setLayoutParams(rootParams);
        setOrientation(LinearLayout.HORIZONTAL);

        //tabs布局
        LinearLayout tabsLayoutContainer = new LinearLayout(context);
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so width 0 plus a weight
        // works in this horizontal row; weights 7.5 and 2.5 split the width left after the divider
        // 75% to 25%.
        TableLayout.LayoutParams tabsContainerParams = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        tabsContainerParams.weight = 7.5f;

        tabsLayoutContainer.setLayoutParams(tabsContainerParams);
        tabsLayoutContainer.setGravity(Gravity.CENTER_VERTICAL);
        tabsLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        {
            ScrollView tabScroll = new ScrollView(context);
            tabGroup = new RadioGroup(context);
            tabGroup.setOrientation(LinearLayout.VERTICAL);
            // The negative bottom padding equals basePadding, pulling the group's bottom edge down
            // by that amount.
            tabGroup.setPadding(basePadding, 0, 0, -basePadding);
            tabScroll.addView(tabGroup);
            tabsLayoutContainer.addView(tabScroll);
        }
        addView(tabsLayoutContainer);

        //分割线view
        View verticalSplitView = new View(context);
        verticalSplitView.setLayoutParams(new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()), LayoutParams.MATCH_PARENT));
        verticalSplitView.setBackgroundColor(0xFF000000);
        addView(verticalSplitView);

        //内容容器view
        contentFrame = new FrameLayout(context);
        TableLayout.LayoutParams contentContainerParams = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        contentContainerParams.weight = 2.5f;

        contentFrame.setLayoutParams(contentContainerParams);
        contentFrame.setPadding(basePadding, 0, basePadding, 0);
        addView(contentFrame);

        // The list starts empty, so setSelectTab returns early until pages exist.
        pages = new ArrayList<ScrollView>(7);

        //监听选项切换
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked view id is used directly as the page index, so each radio button's id must
        // equal its page position.
        setSelectTab(checkedId);
    }

    public void setSelectTab(int tab) {
        final int pagesSize = pages.size();
        if(pagesSize == 0) {
            return;
        }

        // Indices outside 0 to 6 (the length of tabIndices) fall back to 0, e.g. 9 becomes 0;
        // pages must hold an entry at the resulting index.
        if(tab < 0 || tab >= SetLayout.tabIndices.length)
        {
            tab = 0;
        }

        selectedTab = tab;
        // RadioGroup.check returns early for the id already checked, so calling it from inside
        // onCheckedChanged does not loop.
        tabGroup.check(tab);
        // Clearing first keeps exactly one page in the frame.
        contentFrame.removeAllViews();
        contentFrame.addView(pages.get(tab));
    }
}
