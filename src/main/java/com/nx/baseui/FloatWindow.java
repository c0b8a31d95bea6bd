/*
 * Builds and manages a floating overlay panel: a title bar with exit and next buttons, a content
 * area, and a user layout that holds rows of views and tabbed pagers. The constructor builds the
 * views and adds one main-page row. Callers then add rows with addRow, put views into the latest
 * row with addViewToTab, and create pagers with addTab followed by addTabGroup for each page. A
 * page tag picks the target: the main tag goes straight to userLayout, while a page name
 * registered by addTabGroup is routed through tabParents to its SlidingTabLayout and
 * TabPagerAdapter. show attaches the root view to the WindowManager and dismiss removes it.
 */
package com.nx.baseui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xingchenguoji102622048.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FloatWindow {

    /**
     * Main-page rows that carry a group id, scanned by setGroupVisibility; group rows of tab pages
     * are tracked by each TabPagerAdapter instead.
     */
    private List<LinearLayout> groupRows;

    /**
     * Static, so the counter behind nextRowTag is shared by every FloatWindow and generated row
     * tags do not repeat between windows.
     */
    private static int rowSequence;

    private ItemLayoutFactory rowFactory;

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    private Context context;

    private LinearLayout windowRoot;

    /**
     * Latest main-page row made by addRow; addViewToTab with the main tag appends to it, and the
     * constructor's first addRow makes it non-null.
     */
    private LinearLayout currentRow;

    /**
     * Container for rows and tab pagers, searched first by findViewByTag; RefreshHandler
     * invalidates it directly.
     */
    public LinearLayout userLayout;

    private String tag = "";

    private LinearLayout contentLayout = null;

    /**
     * Built with the no-argument Handler constructor during field setup, so the thread
     * constructing the window must have a Looper.
     */
    private Handler refreshHandler = new RefreshHandler(this);

    private boolean showing = false;

    /**
     * Maps a page tag to the tag of the row most recently added to that page; addViewToTab uses it
     * to pick the target row in tab pages.
     */
    private HashMap<String, String> rowTags = new HashMap<String, String>();

    /**
     * Page names created by addTabGroup; a page tag that is neither the main tag nor in this set
     * is ignored by addRow, addViewToTab and setGroupVisibility.
     */
    private Set<String> tabNames = new HashSet<String>();

    /**
     * Every pager added by addTab, in order, so findViewByTag can search their pages.
     */
    private ArrayList<SlidingTabLayout> tabLayouts = new ArrayList<SlidingTabLayout>();

    /**
     * Tab tags passed to addTab; addTabGroup refuses any tab tag not in this set.
     */
    private Set<String> registeredTabs = new HashSet<String>();

    /**
     * Maps a page name to the tag of its SlidingTabLayout, which findViewWithTag then uses to
     * reach that page's adapter.
     */
    private HashMap<String, String> tabParents = new HashMap<String, String>();

    public View.OnClickListener confirmListener;

    public View.OnClickListener exitListener;

    private TextView titleView;

    /**
     * Yields first_uqrow_0, then first_uqrow_1 and so on, because rowSequence++ returns the old
     * value before incrementing.
     */
    private static String nextRowTag() {
        return "first_uqrow_" + rowSequence++;
    }

    private String mainTag = null;

    public FloatWindow(Context context, String mainTag, int width, int height) {
        this.context = context;
        this.rowFactory = ItemLayoutFactory.from(this.context);
        this.groupRows = new ArrayList<LinearLayout>();
        // Order matters: buildViews must run before initMainTag because setTitle writes to
        // titleView, and mainTag must be set before addRow compares against it. The first row is
        // MATCH_PARENT wide (-1), WRAP_CONTENT tall (-2) and has no group.
        initWindowParams();
        buildViews(width, height);

        initMainTag(mainTag);
        addRow(4096, "row_id", mainTag, -1, -2, "");
    }

    private void initMainTag(String mainTag) {
        this.mainTag = mainTag;
        setTitle(mainTag);
    }

    @SuppressLint("WrongConstant")
    private void initWindowParams() {
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 实例化一个WindowManager.LayoutParams 小部件
        windowParams = new WindowManager.LayoutParams();

        // API 26 and up use TYPE_APPLICATION_OVERLAY and API 19 through 23 use TYPE_TOAST.
        // Everything else, meaning below 19 or 24 to 25, falls back to TYPE_PHONE.
        int v = Build.VERSION.SDK_INT;
        if (v >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (v >= Build.VERSION_CODES.KITKAT && v < Build.VERSION_CODES.N) {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.CENTER_VERTICAL;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.alpha = 1.0f;
        // The overlay window fills the screen; the panel's visible size comes from contentLayout's
        // params set in buildViews, centred by windowRoot's gravity.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Searches userLayout first, then the pages of each pager in the order the tabs were added,
     * and returns the first match or null.
     */
    public View findViewByTag(String tag) {

        View v = userLayout.findViewWithTag(tag);
        if (v == null) {
            for (SlidingTabLayout layout : tabLayouts) {
                ViewPager viewPager = layout.getViewPager();
                TabPagerAdapter adt = (TabPagerAdapter) viewPager.getAdapter();
                v = adt.findViewByTag(tag);
                if (v != null)
                    break;
            }
        }

        return v;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public String getTag() {
        return tag;
    }

    public String getMainTag() {
        return mainTag;
    }

    public void setHeaderBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(color);
        // GradientDrawable radii come in x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the two top corners get a 4dp radius.
        drawable.setCornerRadii(new float[] { this.dp(4), this.dp(4),
                this.dp(4), this.dp(4), 0, 0, 0, 0 });
        titleView.setBackground(drawable);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Scales by densityDpi over 160, truncating; at 320 dpi, dp(200) is 400 pixels.
     */
    private int dp(int value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return (int) (value * density);
    }

    public void setContentBackground(int color) {
        try {
            contentLayout.setBackgroundColor(color);
        } catch (Exception e) {
        }
    }

    private void buildViews(int w, int h) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = w;
        int height = h;

        // -1 and -2 (MATCH_PARENT, WRAP_CONTENT) pass through unchanged. A width of at least the
        // screen width becomes MATCH_PARENT, and any other negative value or a width under dp(200)
        // is raised to dp(200). At density 2 on a 1080-pixel-wide screen, 150 becomes 400 and 1200
        // becomes -1.
        if (w != -1 && w != -2) {
            if (width >= dm.widthPixels) {
                width = -1;
            } else if (width < -2 || (width >= 0 && width < dp(200))) {
                width = dp(200);
            }
        }

        // Same clamp for height, except that an over-tall height becomes WRAP_CONTENT (-2) rather
        // than MATCH_PARENT.
        if (h != -1 && h != -2) {
            if (height >= dm.heightPixels) {
                height = -2;
            } else if (height < -2 || (height >= 0 && height < dp(200))) {
                height = dp(200);
            }
        }

        Log.i("NX", "wh:" + width + ";" + height);

        LayoutInflater inflater = LayoutInflater.from(context);
        windowRoot = (LinearLayout) inflater
                .inflate(R.layout.layout_ui_show, null);

        contentLayout = (LinearLayout) inflater.inflate(
                R.layout.layout_display, null);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                height);

        contentLayout.setLayoutParams(lp);

        windowRoot.setGravity(Gravity.CENTER);
        windowRoot.addView(contentLayout);

        // These lookups run on windowRoot after contentLayout has been added, so the ids are found
        // whichever of the two inflated layouts holds them.
        titleView = (TextView) windowRoot.findViewById(R.id.title);
        userLayout = (LinearLayout) windowRoot
                .findViewById(R.id.layout_user);
        // Forward exit click
        windowRoot.findViewById(R.id.exit).setOnClickListener(
                new ExitClickForwarder(this));
        windowRoot.findViewById(R.id.next).setOnClickListener(
                new NextClickListener(this));
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * The control_bar view must exist inside contentLayout. Calls should come in show and dismiss
     * pairs, because the WindowManager rejects adding a view that is already attached and removing
     * one that is not.
     */
    public void show(boolean showControlbar) {
        showing = true;
        LinearLayout layout = (LinearLayout) contentLayout
                .findViewById(R.id.control_bar);

        if (showControlbar == true) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

        windowManager.addView(windowRoot, windowParams);
    }

    public void dismiss() {
        showing = false;
        windowManager.removeView(windowRoot);
    }

    /**
     * Unknown visibility values fall back to VISIBLE. For a tab page, pageTag only selects the
     * adapter, and the group id is matched against group rows on every page of that pager; an
     * unknown page tag does nothing.
     */
    public void setGroupVisibility(String pageTag, String groupId,
            int visibility) {
        if (visibility != View.GONE && visibility != View.VISIBLE
                && visibility != View.INVISIBLE) {
            visibility = View.VISIBLE;
        }

        if (pageTag.equals(this.getMainTag())) {
            for (LinearLayout layout : this.groupRows) {
                String tag = (String) layout
                        .getTag(R.id.tagGroupId);
                if (!TextUtils.isEmpty(tag)) {
                    // compareTo returns 0 only for an exact match; groupId must be non-null once
                    // any tagged row exists.
                    if (tag.compareTo(groupId) == 0) {
                        layout.setVisibility(visibility);
                    }
                }
            }
        } else if (tabNames.contains(pageTag) == true) {
            SlidingTabLayout tablayout = (SlidingTabLayout) userLayout
                    .findViewWithTag(tabParents.get(pageTag));
            ViewPager viewPager = tablayout.getViewPager();
            TabPagerAdapter adt = (TabPagerAdapter) viewPager.getAdapter();
            adt.setRowVisibility(groupId, visibility);
        }
    }

    /**
     * add a row layout into the panel
     */
    public void addRow(int rowId, String rowTag, String pageTag,
            int width, int height, String groupId) {

        // For the main page, the new row becomes currentRow and joins groupRows when groupId is
        // non-empty. For a tab page, the adapter appends the row to the page tagged pageTag.
        // Either way rowTags records rowTag as that page's latest row, and rowId is used only for
        // main-page rows.
        if (pageTag.equals(this.getMainTag())) {
            currentRow = rowFactory.createRow(rowId, rowTag, width,
                    height);

            if (!TextUtils.isEmpty(groupId)) {
                currentRow.setTag(R.id.tagGroupId, groupId);
                if (!TextUtils.isEmpty(groupId)) {
                    currentRow.setTag(R.id.tagGroupId,
                            groupId);
                    groupRows.add(currentRow);
                }
            }

            userLayout.addView(currentRow);
            // store current row tag
            rowTags.put(pageTag, rowTag);
        } else if (tabNames.contains(pageTag) == true) {
            SlidingTabLayout tablayout = (SlidingTabLayout) userLayout
                    .findViewWithTag(tabParents.get(pageTag));
            ViewPager viewPager = tablayout.getViewPager();

            TabPagerAdapter adt = (TabPagerAdapter) viewPager.getAdapter();

            adt.addRowItem(rowTag, pageTag, width, height, groupId);

            rowTags.put(pageTag, rowTag);
        }
    }

    public void addViewToTab(View view, String pageTag) {

        // Each view lands in the most recent row of its page: currentRow for the main page, or the
        // row named in rowTags for a tab page.
        if (pageTag.equals(mainTag)) {
            currentRow.addView(view);
        } else if (tabNames.contains(pageTag) == true) {
            SlidingTabLayout tablayout = (SlidingTabLayout) userLayout
                    .findViewWithTag(tabParents.get(pageTag));
            ViewPager viewPager = tablayout.getViewPager();

            TabPagerAdapter adt = (TabPagerAdapter) viewPager.getAdapter();

            adt.addViewToRow(view, pageTag, rowTags.get(pageTag));

        }
    }

    /**
     * The width is unused; the height is the pager's, and WRAP_CONTENT enables auto-height.
     */
    public void addTab(String tabTag, int width, int height) {

        // Registering first lets addTabGroup accept this tag later.
        registeredTabs.add(tabTag);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.ui_sliding_layout, null);

        SlidingTabLayout tabLayout = (SlidingTabLayout) linearLayout
                .findViewById(R.id.slidingTabLayout);

        tabLayout.setTag(tabTag);
        tabLayout.setDistributeEvenly(true);
        // 配置指示器条的颜色
        tabLayout.setSelectedIndicatorColors(context.getResources().getColor(
                R.color.ui_show_blue));

        // 页面改变监听器
        tabLayout
                .setOnPageChangeListener(new PagerFocusListener(this, tabLayout));

        ViewPagerEx viewPager = (ViewPagerEx) linearLayout
                .findViewById(R.id.viewPager);

        Log.i("NX", "h===>" + height);
        // Only WRAP_CONTENT (-2) turns on auto-height, where ViewPagerEx measures the current
        // page; any other height stays fixed in the pager's params.
        if (height == LinearLayout.LayoutParams.WRAP_CONTENT) {

            viewPager.setIsNeedSetHeight(true); // 动态计算高度
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        viewPager.setLayoutParams(param);
        tabLayout.setOnPageChangeListener(new PagerListener(this, viewPager, tabLayout.pageChangeListener));
        // The adapter starts with empty page and title lists, so setCurrentPosition(0) below finds
        // no page and leaves the params as they are.
        viewPager.setAdapter(
                new TabPagerAdapter(new ArrayList<LinearLayout>(),
                        new ArrayList<String>()));
        // 绑定viewpager
        tabLayout.setViewPager(viewPager);
        // 高度自适应TAB变化
        viewPager.setCurrentPosition(0);
        userLayout.addView(linearLayout);
        tabLayouts.add(tabLayout);
    }

    public boolean addTabGroup(int pageId, String tabName, String tabTag,
            String groupID) {
        // Returns false, changing nothing, when tabTag was never passed to addTab. Page names are
        // global across pagers, so reusing a name rebinds it to the newest tabTag and row tag.
        if (registeredTabs.contains(tabTag) == false) {
            return false;
        }

        String tabItemRow = FloatWindow.nextRowTag();

        tabNames.add(tabName);
        rowTags.put(tabName, tabItemRow);
        tabParents.put(tabName, tabTag);

        LinearLayout linearLayout = rowFactory
                .createTabLayout(pageId, tabName);
        linearLayout.setId(pageId);

        // Row id 0, MATCH_PARENT wide and WRAP_CONTENT tall, tagged with the new row tag;
        // addViewToTab fills this row until addRow adds another to the page.
        linearLayout.addView(rowFactory.createRow(0, tabItemRow, -1, -2));

        SlidingTabLayout slidingLayout = (SlidingTabLayout) userLayout
                .findViewWithTag(tabTag);
        slidingLayout.addTab(linearLayout, groupID);
        return true;
    }

    public void setExitListener(View.OnClickListener listener) {
        this.exitListener = listener;
        
    }

}
