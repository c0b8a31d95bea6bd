package com.nx.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.nx.assist.AssistUtils;
import com.xingchenguoji102622048.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Drives the layers as the engine does: each command is one JSON object with all 24 keys and
 * Base64 strings, handed to NativeLayoutManager.dispatch on the engine's own thread, which blocks
 * until the main thread has run it. The events the layers send back are read from the engine
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerCommandsTest {

    private NativeLayoutManager layers;

    @Before
    public void setUp() throws Exception {
        // Granted first so that layers can be shown as overlay windows.
        ShadowSettings.setCanDrawOverlays(true);
        AssistUtils.startAssist(RuntimeEnvironment.getApplication());
        // Clearing the singleton gives each test a new manager, so windows and currentLayer from
        // one test do not carry into the next.
        Field instance = NativeLayoutManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        layers = NativeLayoutManager.getInstance();
        // Drops log lines from setup so events() sees only what the test triggers.
        ShadowLog.clear();
    }

    // ---- layers ----

    @Test
    public void layerOpensShowsTakesTitleTintDataAndCloses() throws Exception {
        assertEquals("true", send(256, "id", "main", "w", 600, "h", 700));
        // currentLayer indexes the layer that receives new widgets.
        FloatWindow w = layers.windows[layers.currentLayer];
        View root = w.userLayout.getRootView();
        assertEquals("main", text(root.findViewById(R.id.title)));

        assertEquals("true", send(288, "id", "main", "select", 1));
        assertTrue(w.isShowing());
        assertTrue(root.isAttachedToWindow());
        assertEquals(View.VISIBLE, root.findViewById(R.id.control_bar).getVisibility());

        assertEquals("true", send(276, "id", "main", "text", "Settings"));
        assertEquals("Settings", text(root.findViewById(R.id.title)));
        assertEquals("true", send(280, "id", "main", "bg", "ff0000"));
        // The header colour sits on the title's GradientDrawable, the body colour on the
        // ColorDrawable of the root's first child; six hex digits gain full alpha.
        GradientDrawable header = (GradientDrawable) root.findViewById(R.id.title).getBackground();
        assertEquals(0xFFFF0000, header.getColor().getDefaultColor());
        assertEquals("true", send(281, "id", "main", "bg", "00ff00"));
        View card = ((ViewGroup) root).getChildAt(0);
        assertEquals(0xFF00FF00, ((ColorDrawable) card.getBackground()).getColor());

        assertEquals("true", send(295, "id", "main", "text", "{\"a\":1}"));
        root.findViewById(R.id.exit).performClick();
        root.findViewById(R.id.next).performClick();
        // Both clicks are reported, keyed by the layer id, in the order asserted.
        assertEvents("main {\"a\":1} 0", "main exit 100");
        assertTrue("exit with data leaves closing to the engine", w.isShowing());

        assertEquals("true", send(289, "id", "main"));
        assertFalse(w.isShowing());
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void exitWithoutDataClosesTheLayerAndControlBarFollowsTheFlag() throws Exception {
        send(256, "id", "base");
        send(256, "id", "top");
        // Layers fill windows from index 1 in the order they open.
        FloatWindow base = layers.windows[1], top = layers.windows[2];
        send(288, "id", "base", "select", 1);
        send(288, "id", "top", "select", 0);
        View topRoot = top.userLayout.getRootView();
        // With the flag 0 the control bar is gone; with 1, as in the first test, it is visible.
        assertEquals(View.GONE, topRoot.findViewById(R.id.control_bar).getVisibility());

        topRoot.findViewById(R.id.exit).performClick();
        assertFalse(top.isShowing());
        assertTrue(base.isShowing());
        assertEquals("widgets go to the layer below again", 1, layers.currentLayer);
        // Closing without data sends no event.
        assertEvents();
        // An unknown layer id answers "false" rather than throwing.
        assertEquals("false", send(288, "id", "nosuch", "select", 1));
    }

    // ---- rows, tabs and tab groups ----

    @Test
    public void rowsTabsAndGroupsHoldTheirViews() throws Exception {
        // With no layer open the row has nowhere to go.
        assertEquals("false", send(257, "cid", "r", "id", "main"));
        send(256, "id", "main");
        FloatWindow w = layers.windows[1];
        assertEquals("true", send(257, "cid", "row2", "id", "main", "text", "g1"));
        send(262, "cid", "label", "id", "main", "text", "hello");
        // A widget sent to a layer joins the row created last on it.
        assertEquals("row2", ((View) w.findViewByTag("label").getParent()).getTag());
        // A row refuses a background colour.
        assertEquals("false", send(279, "cid", "row2", "bg", "ff0000"));

        // With an empty id the tab view lands on the current layer, as the lookup through w shows.
        assertEquals("true", send(258, "cid", "tabs", "h", -2));
        assertEquals("true", send(259, "cid", "p1", "id", "tabs", "text", "One"));
        assertEquals("true", send(259, "cid", "p2", "id", "tabs", "text", "Two"));
        assertEquals("false", send(259, "cid", "p3", "id", "nosuch", "text", "Three"));
        SlidingTabLayout tabs = (SlidingTabLayout) w.userLayout.findViewWithTag("tabs");
        assertEquals(2, tabs.tabStrip.getChildCount());
        assertEquals("Two", text(tabs.tabStrip.getChildAt(1)));

        send(262, "cid", "inP2", "id", "p2", "text", "page two");
        send(257, "cid", "r2", "id", "p2", "text", "g2");
        send(262, "cid", "inR2", "id", "p2", "text", "row two");
        // Page widgets also join the page's newest row: inR2 lands in r2 although its id is p2,
        // while inP2, sent before r2 existed, sits on the page itself.
        assertEquals("r2", ((View) w.findViewByTag("inR2").getParent()).getTag());
        assertEquals("page two", getText("inP2"));

        // Visibility addresses a row by its text (g1, g2) under its layer or page id, not by its
        // cid.
        assertEquals("true", send(305, "id", "main", "cid", "g1", "visible", View.GONE));
        assertEquals(View.GONE, w.findViewByTag("row2").getVisibility());
        send(305, "id", "p2", "cid", "g2", "visible", View.INVISIBLE);
        assertEquals(View.INVISIBLE, w.findViewByTag("r2").getVisibility());
    }

    @Test
    public void autoHeightPagerTakesTheSelectedTabsHeightPastTheAttachedPages() throws Exception {
        send(256, "id", "main");
        FloatWindow w = layers.windows[1];
        send(258, "cid", "tabs", "h", -2);
        for (int i = 0; i < 4; i++) {
            send(259, "cid", "p" + i, "id", "tabs", "text", "T" + i);
            // Page i holds one view 50 * (i + 1) tall: 50, 100, 150, 200.
            send(262, "cid", "t" + i, "id", "p" + i, "text", "x", "w", 100, "h", 50 * (i + 1));
        }
        SlidingTabLayout tabs = (SlidingTabLayout) w.userLayout.findViewWithTag("tabs");
        ViewPagerEx pager = (ViewPagerEx) tabs.getViewPager();
        View root = w.userLayout.getRootView();
        layout(root);
        int firstHeight = pager.getMeasuredHeight();
        // With height -2 the pager measures to the selected page, page 0 at 50, not to the tallest
        // page attached.
        assertEquals(50, firstHeight);

        tabs.tabStrip.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.tabStrip.getChildAt(3).isSelected());
        // Selecting a tab leaves the layout params alone; the new height shows on the next
        // measure.
        assertEquals(firstHeight, pager.getLayoutParams().height);
        layout(root);
        // Page 3 is 50 * 4 = 200 tall.
        assertEquals(200, pager.getMeasuredHeight());
    }

    // ---- widgets, their properties and reads ----

    @Test
    public void widgetsAreCreatedOnTheirPageAndRead() throws Exception {
        // With no layer open this command answers "" while the next two answer "false".
        assertEquals("", send(260, "cid", "b", "id", "main", "text", "Go"));
        assertEquals("false", send(261, "cid", "e", "id", "main"));
        assertEquals("false", send(282, "id", "t"));
        send(256, "id", "main");
        FloatWindow w = layers.windows[1];
        // the group is the layer's first view: its own id must not be one of its items' ids
        assertEquals("true", send(264, "cid", "r", "id", "main", "opts", new String[] {"a", "b", "c"}, "select", 1, "checked", true));
        assertEquals("true", send(260, "cid", "b", "id", "main", "text", "Go", "w", 120, "h", 60));
        assertEquals("true", send(261, "cid", "e", "id", "main", "text", "typed"));
        assertEquals("true", send(262, "cid", "t", "id", "main", "text", "label"));
        assertEquals("true", send(263, "cid", "c", "id", "main", "text", "sound", "checked", true));
        assertEquals("true", send(265, "cid", "s", "id", "main", "opts", new String[] {"x", "y", "z"}, "select", 2));
        assertEquals("true", send(266, "cid", "l", "id", "main", "w", -1, "h", 2));
        assertEquals("true", send(267, "cid", "i", "id", "main", "path", "/nonexistent.png", "w", 40, "h", 40));

        assertTrue(w.findViewByTag("b") instanceof Button);
        assertEquals(120, w.findViewByTag("b").getLayoutParams().width);
        assertTrue(w.findViewByTag("e") instanceof EditText);
        assertTrue(w.findViewByTag("i") instanceof ImageView);
        assertEquals(2, w.findViewByTag("l").getLayoutParams().height);
        assertEquals(LinearLayout.HORIZONTAL, ((RadioGroup) w.findViewByTag("r")).getOrientation());

        assertEquals("Go", getText("b"));
        assertEquals("typed", getText("e"));
        assertEquals("sound", getText("c"));
        // With a select value this reads the option text at that index, not the checked option.
        assertEquals("b", send(298, "cid", "r", "select", 1));
        assertEquals("c", send(298, "cid", "r", "select", 2));
        assertEquals("z", send(298, "cid", "s", "select", 2));
        // Typed reads answer a one-letter prefix followed by the value: the checkbox state, the
        // selected index of group and spinner, the label text.
        assertEquals("Btrue", send(290, "cid", "c"));
        assertEquals("I1", send(290, "cid", "r"));
        assertEquals("I2", send(290, "cid", "s"));
        assertEquals("Slabel", send(290, "cid", "t"));
        assertEquals("true", send(300, "cid", "b"));
        // An unknown cid answers "false".
        assertEquals("false", send(300, "cid", "nosuch"));
    }

    @Test
    public void propertiesChangeTheViews() throws Exception {
        send(256, "id", "main");
        FloatWindow w = layers.windows[1];
        send(260, "cid", "b", "id", "main", "text", "Go");
        send(261, "cid", "e", "id", "main");
        send(262, "cid", "t", "id", "main", "text", "label");
        send(263, "cid", "c", "id", "main", "text", "sound");
        send(264, "cid", "r", "id", "main", "opts", new String[] {"a", "b"});
        send(265, "cid", "s", "id", "main", "opts", new String[] {"x", "y"});
        send(266, "cid", "l", "id", "main");

        assertEquals("true", send(277, "cid", "b", "text", "Stop"));
        assertEquals("Stop", getText("b"));
        assertEquals("true", send(277, "cid", "s", "select", 1, "text", "why"));
        assertEquals("why", send(298, "cid", "s", "select", 1));
        assertEquals("true", send(279, "cid", "t", "bg", "ff0000"));
        // Colours read back as eight hex digits, full alpha added to the six sent: "ff0000" gives
        // "ffff0000".
        assertEquals("ffff0000", send(299, "cid", "t"));
        assertEquals("true", send(278, "cid", "t", "visible", 2));
        assertEquals("2", send(301, "cid", "t"));
        assertEquals("true", send(286, "cid", "b", "enable", false));
        assertEquals("false", send(300, "cid", "b"));
        assertEquals("true", send(286, "cid", "e", "enable", false));
        assertEquals("false", send(300, "cid", "e"));
        assertEquals("true", send(297, "cid", "t", "textsize", 20));
        // textsize is taken in sp, so the pixel size divided by scaledDensity gives back about 20.
        assertEquals(20f, ((TextView) w.findViewByTag("t")).getTextSize()
                / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals("true", send(283, "cid", "t", "gravity", Gravity.RIGHT));
        // gravity goes to the view's layout params, not to its text gravity.
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) w.findViewByTag("t").getLayoutParams()).gravity);
        assertEquals("true", send(285, "cid", "t", "l", 1, "t", 2, "r", 3, "b", 4));
        // Padding is applied unscaled, so 4 reads back as 4 pixels.
        assertEquals(4, w.findViewByTag("t").getPaddingBottom());
        assertEquals("true", send(302, "cid", "e", "select", InputType.TYPE_CLASS_NUMBER));
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) w.findViewByTag("e")).getInputType());
        // A label refuses an input type.
        assertEquals("false", send(302, "cid", "t", "select", InputType.TYPE_CLASS_NUMBER));
        assertEquals("true", send(294, "cid", "b", "text", "Run", "w", 90, "h", 40));
        assertEquals(90, w.findViewByTag("b").getLayoutParams().width);
        // This command is refused for a label.
        assertEquals("false", send(294, "cid", "t", "text", "Run"));
        assertEquals("true", send(274, "cid", "c", "text", "music", "checked", true, "w", 80, "h", 30));
        assertEquals("music", getText("c"));
        assertTrue(((CheckBox) w.findViewByTag("c")).isChecked());
        assertEquals("true", send(275, "cid", "r", "opts", new String[] {"p", "q", "u"}, "select", 2));
        assertEquals(3, ((RadioGroup) w.findViewByTag("r")).getChildCount());
        assertEquals("I2", send(290, "cid", "r"));
        assertEquals("true", send(275, "cid", "r", "opts", new String[] {"p", "q"}, "select", -1));
        // A select of -1 reads back as index 0.
        assertEquals("I0", send(290, "cid", "r"));
        // With the default empty opts the group is emptied.
        assertEquals("true", send(275, "cid", "r"));
        assertEquals(0, ((RadioGroup) w.findViewByTag("r")).getChildCount());
        assertEquals("true", send(273, "cid", "s", "opts", new String[] {"m", "n"}, "select", 1));
        assertEquals("I1", send(290, "cid", "s"));
        assertEquals("true", send(273, "cid", "s", "opts", new String[] {"m", "n"}, "select", -1));
        assertEquals("I0", send(290, "cid", "s"));
        assertEquals("true", send(296, "cid", "l", "w", 30, "h", 3));
        assertEquals(3, w.findViewByTag("l").getLayoutParams().height);
        assertEquals("true", send(282, "id", "t"));
        // Before any layer was open this command answered "false"; here it sets the height to
        // MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, w.findViewByTag("t").getLayoutParams().height);
    }

    @Test
    public void spinnerItemTextKeepsTheItemColoursAndTheSelection() throws Exception {
        send(256, "id", "main");
        send(265, "cid", "s", "id", "main", "opts", new String[] {"x", "y", "z"}, "select", 2);
        send(288, "id", "main", "select", 1);
        // Runs the spinner's posted selection and layout before the commands below.
        settle();
        Spinner s = (Spinner) layers.windows[1].findViewByTag("s");
        // For a spinner, select names the item the colour or text applies to; the selected index
        // stays 2.
        assertEquals("true", send(279, "cid", "s", "select", 0, "bg", "ff0000"));
        assertEquals("true", send(277, "cid", "s", "select", 0, "text", "w"));
        settle();
        assertEquals("I2", send(290, "cid", "s"));
        assertEquals("true", send(279, "cid", "s", "select", 1, "bg", "00ff00"));
        // Each item keeps its own replaced text and colour.
        assertEquals("w", text(s.getAdapter().getView(0, null, s)));
        assertEquals(0xFFFF0000, ((TextView) s.getAdapter().getView(0, null, s)).getCurrentTextColor());
        assertEquals(0xFF00FF00, ((TextView) s.getAdapter().getView(1, null, s)).getCurrentTextColor());
    }

    @Test
    public void webViewLoadsUrlsAndItsPageCallsTheEngine() throws Exception {
        send(256, "id", "main");
        FloatWindow w = layers.windows[1];
        assertEquals("true", send(268, "cid", "web", "id", "main", "url", "http://127.0.0.1/a.html", "w", 300, "h", 200));
        X5WebView web = (X5WebView) w.findViewByTag("web");
        assertEquals(200, web.getLayoutParams().height);
        assertEquals("http://127.0.0.1/a.html", web.getUrl());
        assertEquals("true", send(269, "cid", "web", "url", "127.0.0.1/b.html", "w", 320, "h", 240));
        assertEquals(320, web.getLayoutParams().width);
        assertEquals("http://127.0.0.1/b.html", web.getUrl());
        assertEquals("true", send(307, "cid", "web", "text", "file:///android_asset/c.html"));
        assertEquals("file:///android_asset/c.html", web.getUrl());
        // The client answers true and loads the link into the same view itself.
        assertTrue(new UrlOverrideWebViewClient(web).shouldOverrideUrlLoading(web, "http://127.0.0.1/d.html"));
        assertEquals("links open in the same view", "http://127.0.0.1/d.html", web.getUrl());
        assertEquals("false", send(269, "cid", "nosuch", "url", "x"));

        // A page call before a handler name is set sends nothing, so only the later call is
        // reported.
        web.callLua("before");
        assertEquals("true", send(306, "cid", "web", "text", "onJs"));
        web.callLua("{\"k\":1}");
        assertEvents("onJs {\"k\":1} 3");
    }

    // ---- events back to the engine ----

    @Test
    public void clicksAndChangesAreReportedToTheEngine() throws Exception {
        send(256, "id", "main");
        FloatWindow w = layers.windows[1];
        send(260, "cid", "b", "id", "main", "text", "Go");
        send(261, "cid", "e", "id", "main");
        send(263, "cid", "c", "id", "main", "text", "sound");
        send(264, "cid", "r", "id", "main", "opts", new String[] {"a", "b"});
        send(265, "cid", "s", "id", "main", "opts", new String[] {"x", "y"});
        send(288, "id", "main", "select", 1);
        settle();

        w.findViewByTag("b").performClick();
        ((EditText) w.findViewByTag("e")).setText("before");
        ((CheckBox) w.findViewByTag("c")).setChecked(true);
        // Before handler names are set, clicks, edits and checks send nothing.
        assertEvents();

        assertEquals("true", send(293, "cid", "b", "text", "onGo"));
        assertEquals("true", send(303, "cid", "e", "text", "onEdit"));
        assertEquals("true", send(303, "cid", "c", "text", "onCheck"));
        assertEquals("true", send(303, "cid", "r", "text", "onRadio"));
        assertEquals("true", send(303, "cid", "s", "text", "onPick"));
        assertEquals("false", send(293, "cid", "nosuch", "text", "f"));
        // Drops anything logged while the handlers were being set.
        ShadowLog.clear();

        w.findViewByTag("b").performClick();
        ((EditText) w.findViewByTag("e")).setText("after");
        ((CheckBox) w.findViewByTag("c")).setChecked(false);
        ((RadioGroup) w.findViewByTag("r")).getChildAt(1).performClick();
        // Each event is the widget's cid, then the handler name sent for it.
        assertEvents("b onGo 2", "e onEdit 1", "c onCheck 1", "r onRadio 1");
        ShadowLog.clear();
        // Robolectric's spinner reports a selection both at once and after layout.
        ((Spinner) w.findViewByTag("s")).setSelection(1);
        settle();
        List<String> picks = events();
        assertFalse(picks.isEmpty());
        // Duplicates are accepted as long as every event is the same.
        for (String e : picks) {
            assertEquals("s onPick 1", e);
        }
    }

    // ---- save, restore, snapshot and reset ----

    @Test
    public void stateIsSavedRestoredAndSnapshotted() throws Exception {
        send(256, "id", "main");
        FloatWindow w = layers.windows[1];
        send(261, "cid", "e", "id", "main", "text", "kept");
        send(263, "cid", "c", "id", "main", "text", "sound", "checked", true);
        send(264, "cid", "r", "id", "main", "opts", new String[] {"a", "b", "c"}, "select", 2);
        send(265, "cid", "s", "id", "main", "opts", new String[] {"x", "y"}, "select", 1);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "state.json");

        // The snapshot maps each cid to its value: text for edit fields, a boolean for checkboxes,
        // the selected index for groups and spinners.
        JSONObject snap = new JSONObject(send(304));
        assertEquals("kept", snap.getString("e"));
        assertTrue(snap.getBoolean("c"));
        assertEquals(2, snap.getInt("r"));
        assertEquals(1, snap.getInt("s"));

        assertEquals("true", send(292, "path", file.getPath()));
        // The saved file holds the same JSON as the snapshot.
        assertEquals(snap.toString(), new JSONObject(readFile(file)).toString());
        ((EditText) w.findViewByTag("e")).setText("changed");
        ((CheckBox) w.findViewByTag("c")).setChecked(false);
        ((RadioGroup) w.findViewByTag("r")).check(0);
        // Restoring puts back the values changed just above.
        assertEquals("true", send(291, "path", file.getPath()));
        assertEquals("kept", getText("e"));
        assertEquals("Btrue", send(290, "cid", "c"));
        assertEquals("I2", send(290, "cid", "r"));
        // Restoring from a missing file answers "false".
        assertEquals("false", send(291, "path", new File(file.getParent(), "missing.json").getPath()));
    }

    @Test
    public void resetDropsEveryLayerAndItsName() throws Exception {
        send(256, "id", "main");
        send(288, "id", "main", "select", 1);
        FloatWindow w = layers.windows[1];
        // refreshLayout drops every layer: its window closes and its slot becomes null.
        layers.refreshLayout();
        settle();
        assertFalse(w.isShowing());
        assertNull(layers.windows[1]);
        // Closing a dropped layer still answers "true", while other commands on its name answer
        // "false".
        assertEquals("true", send(289, "id", "main"));
        assertEquals("false", send(280, "id", "main", "bg", "ff0000"));
        assertEquals("false", send(276, "id", "main", "text", "x"));
        assertEquals("false", send(262, "cid", "t", "id", "main"));
        send(256, "id", "again");
        // A new layer takes slot 1 again.
        assertEquals("again", text(layers.windows[1].userLayout.getRootView().findViewById(R.id.title)));
    }

    @Test
    public void unparsableOrUnknownCommandsAnswerEmpty() throws Exception {
        // A known cmd without the full key set still answers "".
        assertEquals("", dispatch("{\"cmd\":256}"));
        assertEquals("", dispatch("not json"));
        assertEquals("", send(999));
        // Bad input leaves the manager usable.
        assertEquals("true", send(256, "id", "ok"));
    }

    // ---- helpers ----

    /** One command with every key the engine sends; the pairs override the defaults. */
    private String send(int cmd, Object... pairs) throws Exception {
        // cmd, 10 zeroed ints, w, h, opts, 7 empty strings and 3 flags make the 24 keys.
        JSONObject o = new JSONObject();
        o.put("cmd", cmd);
        for (String k : new String[] {"visible", "select", "color", "gravity", "wndgravity", "textsize", "l", "t", "r", "b"}) {
            o.put(k, 0);
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        o.put("w", -1).put("h", -2).put("opts", new JSONArray());
        for (String k : new String[] {"bg", "id", "cid", "text", "hint", "url", "path"}) {
            o.put(k, "");
        }
        o.put("checked", false).put("enable", true).put("emptypage", false);
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            // Strings and each option are Base64 encoded, as the engine sends them; numbers and
            // booleans go as they are.
            if (v instanceof String) {
                v = b64((String) v);
            } else if (v instanceof String[]) {
                JSONArray a = new JSONArray();
                for (String s : (String[]) v) a.put(b64(s));
                v = a;
            }
            // A pair overwrites its default, and a key given twice keeps the last value.
            o.put((String) pairs[i], v);
        }
        return dispatch(o.toString());
    }

    /** Calls dispatch from another thread, as the engine does, and runs the main looper meanwhile. */
    private String dispatch(String json) throws Exception {
        // dispatch blocks until the main thread has run the command, so it runs on another thread
        // while this one idles the main looper.
        FutureTask<String> call = new FutureTask<>(() -> layers.dispatch(json));
        Thread engine = new Thread(call);
        // Daemon so a dispatch that never returns does not keep the JVM alive.
        engine.setDaemon(true);
        engine.start();
        long end = System.currentTimeMillis() + 5000;
        // Idles the looper until the call finishes or 5 seconds pass.
        while (!call.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A dispatch still running then fails the test with a timeout instead of hanging it.
        return call.get(1, TimeUnit.SECONDS);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    private String getText(String cid) throws Exception {
        return send(298, "cid", cid);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void layout(View root) {
        // Exactly 720 wide and at most 1280 tall, so wrap-content views take their own height.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private static void settle() {
        // 100 ms of main-looper time runs posted and delayed work such as spinner selection
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String readFile(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** The engine calls since the last clear, as "key payload code" (the stand-in logs each). */
    private static List<String> events() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NX")) {
            // substring(11) drops the 11-character "notifyCall " prefix.
            if (item.msg.startsWith("notifyCall ")) got.add(item.msg.substring(11));
        }
        return got;
    }

    private static void assertEvents(String... expected) {
        // Events must match exactly, in number and order.
        assertEquals(Arrays.asList(expected), events());
    }
}
