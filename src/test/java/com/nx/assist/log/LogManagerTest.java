package com.nx.assist.log;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.*;
import android.widget.TextView;

import com.nx.assist.AssistNative;
import com.xingchenguoji102622048.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The floating log console as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    private static void idle() {
        // Also runs main-looper tasks posted with delays of up to 300 ms, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The root of the attached console window, or null. */
    private static View console() {
        // Searches every window root for one holding log_list and still attached, so a removed
        // console yields null.
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.findViewById(R.id.log_list) != null && root.isAttachedToWindow()) return root;
        }
        return null;
    }

    private static TextView withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void consoleShowsColouredLinesAndComesBackAfterHiding() throws Exception {
        // a fresh process: the singleton of an earlier test's application is dropped
        java.lang.reflect.Field single = LogManager.class.getDeclaredField("single");
        single.setAccessible(true);
        single.set(null, null);
        LogManager lm = LogManager.getInstance();
        lm.Init(RuntimeEnvironment.getApplication());
        lm.setTitle("脚本日志");
        lm.showLogView(true);
        idle();
        View root = console();
        assertNotNull("console not shown", root);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("脚本日志", ((TextView) root.findViewById(R.id.title)).getText().toString());

        lm.println(Log.INFO, "hello");
        lm.println(Log.ERROR, "bad");
        idle();
        // The colour depends on the log level: INFO green, ERROR red, WARN blue at the end.
        assertEquals(0xff64dd17, withText(root, "hello").getCurrentTextColor());
        assertEquals(0xffd50000, withText(root, "bad").getCurrentTextColor());

        lm.setTitleColor(0xFF00FF00);
        lm.setBackColor(0xFF112233);
        lm.setPos(10, 20, 300, 200);
        lm.setAlpha(0.5f);
        lm.lockConsoleView(true);
        lm.showTitle(false);
        idle();
        assertEquals(0xFF00FF00, ((TextView) root.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(0xFF112233, ((ColorDrawable) root.findViewById(R.id.log_list).getBackground()).getColor());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(10, lp.x);
        assertEquals(20, lp.y);
        assertEquals(300, lp.width);
        assertEquals(0.5f, lp.alpha, 0.001);
        // Locking makes the window ignore touches.
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(View.GONE, root.findViewById(R.id.toolbar).getVisibility());

        lm.clearLog();
        idle();
        assertNull(withText(root, "hello"));

        // hidden by the engine, then shown again
        AssistNative.showConsole(false);
        idle();
        assertNull(console());
        AssistNative.showConsole(true);
        idle();
        View again = console();
        assertNotNull("console not shown again", again);
        lm.println(Log.WARN, "again");
        idle();
        // Lines printed after re-showing go to the new root, not the removed one.
        assertEquals(0xff2962ff, withText(again, "again").getCurrentTextColor());

        lm.showLogView(false);
        idle();
        assertEquals(View.GONE, console().getVisibility());
        lm.hideLogView();
        idle();
        assertFalse(again.isAttachedToWindow());
    }
}
