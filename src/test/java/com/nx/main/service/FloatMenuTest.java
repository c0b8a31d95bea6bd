package com.nx.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nx.main.Loop;
import com.nx.main.floating.listener.FloatingBubbleView;
import com.nx.main.libarary.menu.FloatMenu;
import com.xingchenguoji102622048.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The edge bubble and its radial menu in float-menu mode. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    private MainService service;

    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    public static <T> T window(Class<T> type) {
        for (View v : windows()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    static List<ImageView> menuItems() {
        // The menu's first child holds one ImageView per item, in menu order.
        ViewGroup layout = (ViewGroup) window(FloatMenu.class).getChildAt(0);
        List<ImageView> items = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            items.add((ImageView) layout.getChildAt(i));
        }
        return items;
    }

    static int iconOf(ImageView v) {
        // The resource id the drawable was inflated from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static int bubbleBackground() {
        FloatingBubbleView bubble = window(FloatingBubbleView.class);
        return shadowOf(bubble.getChildAt(0).getBackground()).getCreatedFromResId();
    }

    static void run(long ms) {
        Frames.run(ms);
    }

    private static void touch(View v, int action, long time, float x, float y) {
        // Down time 0 and no meta state; only the event time varies.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private List<ImageView> openMenu() {
        service.showFloatMenu(true, false, 1.0f, 0.5f);
        Frames.until(() -> window(FloatMenu.class) == null, 2000);
        FloatingBubbleView bubble = window(FloatingBubbleView.class);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // a bubble tucked half away wakes on the first tap
        for (int i = 0; i < 2 && window(FloatMenu.class) == null; i++) {
            touch(bubble, MotionEvent.ACTION_DOWN, 0, lp.x + 5, lp.y + 5);
            touch(bubble, MotionEvent.ACTION_UP, 50, lp.x + 5, lp.y + 5);
            run(500);
        }
        assertNotNull("a tap on the bubble opens the menu", window(FloatMenu.class));
        return menuItems();
    }

    @After
    public void stopScript() {
        // Stops a script still running so its thread does not outlive the test.
        if (service != null && service.getLaunchState() != 0) {
            service.stopScript();
            MainServiceTest.idle(service);
        }
    }

    @Test
    public void bubbleDraggedAcrossDocksToTheNearerEdgeThenTucksHalfAway() {
        service = MainServiceTest.startLoaded();
        service.showFloatMenu(true, false, 1.0f, 0.5f);
        run(100);
        FloatingBubbleView bubble = window(FloatingBubbleView.class);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bubble.getLayoutParams();
        int width = bubble.getWidth();
        assertTrue(width > 0);
        int screen = service.getResources().getDisplayMetrics().widthPixels;
        // Shown docked at the right edge: x is screen width minus bubble width.
        assertEquals(screen - width, lp.x);
        int y = lp.y;
        // Down near the bubble's corner, then moves a second apart to a quarter of the width and
        // 100 px lower: a drag, not a tap.
        touch(bubble, MotionEvent.ACTION_DOWN, 0, lp.x + 5, y + 5);
        touch(bubble, MotionEvent.ACTION_MOVE, 1000, screen / 3f, y + 105);
        touch(bubble, MotionEvent.ACTION_MOVE, 2000, screen / 4f, y + 105);
        touch(bubble, MotionEvent.ACTION_UP, 3000, screen / 4f, y + 105);
        assertNull("a drag does not open the menu", window(FloatMenu.class));
        run(1000);
        // Released on the left side, it docks at x 0 and keeps the 100 px drop (105 minus the 5 px
        // grab offset).
        assertEquals(0, lp.x);
        assertEquals(y + 100, lp.y);
        run(3000);
        // After 3 s more it tucks half away: a width of 120 gives x -60.
        assertEquals(-width / 2, lp.x);
    }

    @Test
    public void tapOpensSixItemsThatEachDoTheirJob() {
        service = MainServiceTest.startLoaded();
        List<ImageView> items = openMenu();
        assertEquals(6, items.size());
        // Index order: 0 user, 1 settings, 2 play, 3 pause, 4 log, 5 close.
        int[] icons = {R.mipmap.ic_user, R.mipmap.ic_settings, R.mipmap.ic_play,
                R.mipmap.ic_pause_noral, R.mipmap.ic_log, R.mipmap.ic_close};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], iconOf(items.get(i)));
        }
        items.get(2).performClick();
        assertTrue(MainServiceTest.running(service));
        items = openMenu();
        items.get(3).performClick();
        // The pause item toggles: the first click gives state 2, the second resumes to 1.
        assertEquals(2, service.getLaunchState());
        items.get(3).performClick();
        assertEquals(1, service.getLaunchState());

        // Cleared so only the user item's event is matched.
        ShadowLog.clear();
        items = openMenu();
        items.get(0).performClick();
        assertTrue(ShadowLog.getLogsForTag("NX").stream().anyMatch(l -> l.msg.equals("onUserEvent 0")));
        run(500);
        assertNull("the item closed the menu", window(FloatMenu.class));

        items = openMenu();
        items.get(1).performClick();
        // Settings opens a window that has a close view.
        assertNotNull(windows().stream().filter(v -> v.findViewById(R.id.close) != null).findFirst().orElse(null));

        items = openMenu();
        items.get(5).performClick();
        run(100);
        View box = windows().stream().filter(v -> v.findViewById(R.id.dialog_text) != null).findFirst().orElse(null);
        assertNotNull("exit asks first", box);
        assertEquals("是否退出当前应用？", ((TextView) box.findViewById(R.id.dialog_text)).getText().toString());
        box.findViewById(R.id.dialog_cancel).performClick();
        assertFalse("no closes the box", windows().contains(box));
        assertEquals(1, service.getLaunchState());

        items = openMenu();
        items.get(2).performClick();
        // Play while running stops the script.
        assertTrue(MainServiceTest.idle(service));
    }

    @Test
    @Config(fontScale = 1.5f)
    public void anOpenMenuKeepsDpSizesAndItsItemsOutAndItsIconClosesIt() {
        service = MainServiceTest.startLoaded();
        List<ImageView> items = openMenu();
        // a larger system font leaves dp sizes alone: 8 dp of padding at density 1
        assertEquals(8, items.get(0).getPaddingLeft());
        // a layout pass after the menu opened keeps the items out on the circle
        int top = items.get(0).getTop();
        ((View) items.get(0).getParent()).requestLayout();
        run(100);
        assertEquals(top, items.get(0).getTop());
        // the menu's own icon sits on the bubble: a tap there closes the menu
        FloatMenu menu = window(FloatMenu.class);
        FloatingBubbleView bubble = window(FloatingBubbleView.class);
        WindowManager.LayoutParams b = (WindowManager.LayoutParams) bubble.getLayoutParams();
        WindowManager.LayoutParams m = (WindowManager.LayoutParams) menu.getLayoutParams();
        // Bubble centre in the menu window's coordinates: a bubble at x 600 with width 120 and a
        // menu at x 500 give 160.
        float x = b.x + bubble.getWidth() / 2f - m.x;
        float y = b.y + bubble.getHeight() / 2f - m.y;
        touch(menu, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(menu, MotionEvent.ACTION_UP, 50, x, y);
        run(500);
        assertNull(window(FloatMenu.class));
    }

    @Test
    public void engineMovesShowsAndHidesTheBubble() {
        service = MainServiceTest.startLoaded();
        int width = service.getResources().getDisplayMetrics().widthPixels;
        int height = service.getResources().getDisplayMetrics().heightPixels;
        // the first call shows the bubble at the right edge, its centre at a quarter of the height
        service.onZoom(0.25f, 0);
        run(100);
        FloatingBubbleView bubble = window(FloatingBubbleView.class);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(width - bubble.getWidth(), lp.x);
        assertEquals(height / 4 - bubble.getHeight() / 2, lp.y);
        // Moves the bubble to the left edge with its centre at half the height.
        service.onScroll(0.0f, 0.5f);
        run(100);
        assertEquals(0, lp.x);
        assertEquals(height / 2 - bubble.getHeight() / 2, lp.y);
        // Disabling hides the menu and removes the bubble window; enabling adds it back.
        service.onEnabledChanged(false);
        run(100);
        assertFalse(service.isMenuVisible());
        assertNull(window(FloatingBubbleView.class));
        service.onEnabledChanged(true);
        run(100);
        assertTrue(service.isMenuVisible());
        assertNotNull(window(FloatingBubbleView.class));
    }
}
