package com.nx.assist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nx.assist.ui.UI;
import com.nx.assist.ui.WindowUI;
import com.nx.assist.ui.WrapLayout;
import com.nx.baseui.X5WebView;
import com.nx.main.activity.UIActivity;
import com.xingchenguoji102622048.R;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.*;

/** Script UI windows as the engine drives them through UIMgr, and inside UIActivity. */
@RunWith(RobolectricTestRunner.class)
public class UIMgrTest {
    /**
     * Start values: name "abc", mode option 1, opts boxes 0 and 2 joined as "0@2", level 0. Values
     * are saved to and seeded from cfg.json.
     */
    static final String XML = "<Window title=\"设置\" config=\"cfg.json\" width=\"300\" height=\"400\">"
            + "<Page title=\"基本\"><LinearLayout orientation=\"1\">"
            + "<TextView text=\"名字\"/><EditText id=\"name\" text=\"abc\"/>"
            + "<RadioGroup id=\"mode\" select=\"1\"><Option text=\"A\"/><Option text=\"B\"/></RadioGroup>"
            + "<CheckBoxGroup id=\"opts\" select=\"0@2\"><Option text=\"x\"/><Option text=\"y\"/><Option text=\"z\"/></CheckBoxGroup>"
            + "<ComboBox id=\"level\" select=\"0\"><Option text=\"低\"/><Option text=\"高\"/></ComboBox>"
            + "<Button id=\"go\" title=\"Go\"/>"
            + "</LinearLayout></Page></Window>";

    private final UIMgr mgr = UIMgr.getInstance();
    /**
     * showUI blocks until the window is closed, so it runs on this thread while the test pumps the
     * main looper.
     */
    private final ExecutorService engine = Executors.newSingleThreadExecutor();
    private File dir;
    private String rc;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AssistUtils.startAssist(app);
        idle();
        // A fresh directory per run, so a config saved by one test cannot seed the first window of
        // another.
        dir = new File(app.getCacheDir(), "s" + System.nanoTime());
        File pack = new File(dir, "pack.rc");
        FileUtils.writeStringToFile(pack, "", StandardCharsets.UTF_8);
        rc = pack.getAbsolutePath();
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts a showUI still waiting, so a failed test leaves no blocked thread
        // behind.
        engine.shutdownNow();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls showUI on the engine's thread, as the engine does, and waits for the window. */
    private Future<String> show(final int x, final int y) throws Exception {
        Future<String> result = engine.submit(new Callable<String>() {
            @Override
            public String call() {
                return mgr.showUI(x, y, -2, -2, XML, rc, 1, 2, 3, 4);
            }
        });
        // Polls for up to 500 × 10 ms, about 5 s. Each pass idles the looper, because the window
        // is attached by main-thread work.
        for (int i = 0; i < 500 && (window() == null || !window().isAttachedToWindow()); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("window not shown", window() != null && window().isAttachedToWindow());
        return result;
    }

    private WindowUI window() {
        // Reads mUIMap while holding mgr.queue's monitor and takes the first entry. This assumes
        // one open window at a time.
        synchronized (mgr.queue) {
            return mgr.mUIMap.isEmpty() ? null : mgr.mUIMap.values().iterator().next();
        }
    }

    private String await(Future<String> f) throws Exception {
        // Pumps the looper until showUI returns. get then rethrows a failure from showUI, or keeps
        // blocking if it never finished.
        for (int i = 0; i < 500 && !f.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        return f.get();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean engineGot(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NX")) {
            // Event lines start with "notfiyEvent", spelled as logged. The rest is matched with
            // contains.
            if (item.msg.startsWith("notfiyEvent") && item.msg.contains(event)) return true;
        }
        return false;
    }

    @Test
    public void showUiReturnsValuesOnOkAndRestoresThem() throws Exception {
        mgr.begin();
        Future<String> result = show(-1, -1);
        WindowUI ui = window();
        int ptr = (int) ui.getPtr();
        // The handle in every event is the window's pointer cast to int.
        assertTrue(engineGot("1 0 {\"handle\":" + ptr + ",\"event\":\"onload\"}"));
        assertEquals("设置", ((TextView) ui.getRootView().findViewById(R.id.title)).getText().toString());

        assertEquals("abc", mgr.getUIValue(ptr, "EditText", "name", 0));
        assertEquals("0@2", mgr.getUIValue(ptr, "CheckBoxGroup", "opts", 0));
        mgr.setUIValue(ptr, "EditText", "name", "hello", 0);
        // "1" checks only box 1 and replaces the earlier "0@2".
        mgr.setUIValue(ptr, "CheckBoxGroup", "opts", "1", 0);
        idle();
        assertEquals("hello", mgr.getUIValue(ptr, "EditText", "name", 0));

        // a selection made by code reaches the engine as not made by the user (arg2 0), a tap as 1
        String modeId = new String(Base64.encode("mode".getBytes(), 0)).replace("\n", "\\n");
        mgr.setUIValue(ptr, "RadioGroup", "mode", "0", 0);
        idle();
        // arg1 is the selected option index.
        assertTrue(engineGot("4 3 {\"handle\":" + ptr + ",\"id\":\"" + modeId + "\",\"event\":\"select\",\"arg1\":0,\"arg2\":0}"));
        withText(ui, "B").performClick();
        assertTrue(engineGot("4 3 {\"handle\":" + ptr + ",\"id\":\"" + modeId + "\",\"event\":\"select\",\"arg1\":1,\"arg2\":1}"));

        withText(ui, "Go").performClick();
        String goId = new String(Base64.encode("go".getBytes(), 0)).replace("\n", "\\n");
        assertTrue(engineGot("2 2 {\"handle\":" + ptr + ",\"id\":\"" + goId + "\",\"event\":\"click\"}"));

        ui.findViewById(R.id.btnok).performClick();
        // OK answers action 1 with every value as a string keyed by id. The same data is saved to
        // config/cfg.json beside pack.rc.
        JSONObject json = new JSONObject(await(result));
        assertEquals(1, json.getInt("action"));
        JSONObject data = json.getJSONObject("data");
        assertEquals("hello", data.getString("name"));
        assertEquals("1", data.getString("mode"));
        assertEquals("1", data.getString("opts"));
        assertEquals("0", data.getString("level"));
        assertTrue(engineGot("3 1 {\"handle\":" + ptr + ",\"event\":\"close\"}"));
        String saved = FileUtils.readFileToString(new File(dir, "config/cfg.json"), StandardCharsets.UTF_8);
        assertEquals("hello", new JSONObject(saved).getJSONObject("data").getString("name"));

        // the next window of that config starts from the saved values; closeWindow answers action 2
        result = show(10, 20);
        int ptr2 = (int) window().getPtr();
        assertEquals("hello", mgr.getUIValue(ptr2, "EditText", "name", 0));
        assertEquals("1", mgr.getUIValue(ptr2, "CheckBoxGroup", "opts", 0));
        // Closing from code still carries the current values, under action 2.
        mgr.closeWindow(ptr2, true);
        json = new JSONObject(await(result));
        assertEquals(2, json.getInt("action"));
        assertEquals("hello", json.getJSONObject("data").getString("name"));
        mgr.finish();
        idle();
    }

    @Test
    public void setUiConfigVisibilityAndFinish() throws Exception {
        mgr.begin();
        Future<String> result = show(-1, -1);
        int ptr = (int) window().getPtr();
        // An empty string for a check-box group unchecks every box.
        mgr.setUIConfig(ptr, "{\"name\":\"n2\",\"opts\":\"\",\"mode\":\"0\"}");
        idle();
        assertEquals("n2", mgr.getUIValue(ptr, "EditText", "name", 0));
        assertEquals("0", mgr.getUIValue(ptr, "RadioGroup", "mode", 0));
        assertEquals("", mgr.getUIValue(ptr, "CheckBoxGroup", "opts", 0));

        // Each id maps to an object: an optional value plus attributes such as width and
        // textcolor.
        mgr.setUIConfigEx(ptr, "{\"mode\":{\"value\":\"1\",\"width\":\"200\"},\"name\":{\"textcolor\":\"#FF0000\"},\"opts\":{\"value\":\"2\"}}");
        idle();
        // A layout pass is forced so the width change is applied before reading back.
        window().requestLayout();
        idle();
        assertEquals("1", mgr.getUIValue(ptr, "RadioGroup", "mode", 0));
        // a check-box group given no value keeps its boxes; an empty value clears them all
        mgr.setUIConfigEx(ptr, "{\"opts\":{\"width\":\"200\"}}");
        idle();
        assertEquals("2", mgr.getUIValue(ptr, "CheckBoxGroup", "opts", 0));
        mgr.setUIConfigEx(ptr, "{\"opts\":{\"value\":\"\"}}");
        idle();
        assertEquals("", mgr.getUIValue(ptr, "CheckBoxGroup", "opts", 0));
        EditText name = (EditText) withText(window(), "n2");
        assertEquals(0xFFFF0000, name.getCurrentTextColor());

        // With type View, the last argument picks a property instead of the widget's value. Only
        // the read-back of a set value is checked here.
        assertEquals("0", mgr.getUIValue(ptr, "View", "name", 1));
        mgr.setUIValue(ptr, "View", "name", "8", 1);
        mgr.setUIValue(ptr, "View", "go", "0", 2);
        idle();
        assertEquals("8", mgr.getUIValue(ptr, "View", "name", 1));
        assertEquals("0", mgr.getUIValue(ptr, "View", "go", 2));

        // finish releases the open window with the values of its config
        mgr.finish();
        JSONObject json = new JSONObject(await(result));
        assertEquals(1, json.getInt("action"));
        assertEquals("abc", json.getJSONObject("data").getString("name"));
        assertEquals("0@2", json.getJSONObject("data").getString("opts"));
        // with the session ended, showUI answers at once with nothing
        assertEquals("", mgr.showUI(-1, -1, -2, -2, XML, rc, 1, 2, 3, 4));
    }

    @Test
    public void uiActivityShowsTheScriptWindowWithItsConfig() throws Exception {
        // UIActivity reads cfgpath/config/cfg.json, whose saved "saved" replaces the XML's "abc".
        File cfg = new File(dir, "cfg");
        FileUtils.writeStringToFile(new File(cfg, "config/cfg.json"),
                "{\"action\":1,\"data\":{\"name\":\"saved\",\"mode\":\"0\"}}", StandardCharsets.UTF_8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIActivity.class)
                .putExtra("cfgpath", cfg.getAbsolutePath()).putExtra("rc", rc)
                .putExtra("ui", XML.replace("<Button", "<WebView id=\"web\" url=\"about:blank\"/><Button"));
        UIActivity activity = Robolectric.buildActivity(UIActivity.class, intent).setup().get();
        idle();
        WindowUI ui = (WindowUI) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        assertNotNull(ui);
        assertEquals("设置", ui.getTitle());
        assertNotNull(withText(ui, "saved"));
        assertTrue(ui.findViewWithTag("web") instanceof X5WebView);
        ((EditText) withText(ui, "saved")).setText("edited");
        // OK inside the activity writes back to the same config file.
        ui.findViewById(R.id.btnok).performClick();
        String saved = FileUtils.readFileToString(new File(cfg, "config/cfg.json"), StandardCharsets.UTF_8);
        assertEquals("edited", new JSONObject(saved).getJSONObject("data").getString("name"));
    }

    /**
     * With an unspecified spec, a plain View measures to its minimum size, so this sets the box
     * size.
     */
    private static View box(int w, int h) {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setMinimumWidth(w);
        v.setMinimumHeight(h);
        return v;
    }

    @Test
    public void layoutsMeasureTheirChildren() {
        // TextViewEx takes the size of its height spec, not the spec's raw bits
        TextViewEx text = new TextViewEx(RuntimeEnvironment.getApplication());
        text.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        // The compare uses the size-and-state value, so any state bit set on top of 50 also fails
        // it.
        assertEquals(50, text.getMeasuredHeightAndState());

        // a flow layout 200 px wide with 10 px side padding: 10+60+8+60+8+60 passes 190, so the
        // third box wraps to the padded left, 5 px below the tallest box of the first line, and the
        // fourth box, shorter than the third, joins its line
        UI ui = new UI(RuntimeEnvironment.getApplication(), "", "LinearLayout", rc);
        ui.addAttribute("orientation", "0");
        WrapLayout wrap = new WrapLayout(RuntimeEnvironment.getApplication(), ui);
        wrap.setPadding(10, 0, 10, 0);
        View third = box(60, 30);
        for (View v : new View[] {box(60, 40), box(60, 20), third, box(20, 10)}) wrap.addView(v);
        // Spec 0 is UNSPECIFIED, letting the layout choose its own height.
        wrap.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
        wrap.layout(0, 0, wrap.getMeasuredWidth(), wrap.getMeasuredHeight());
        // 10 is the left padding.
        assertEquals(10, third.getLeft());
        assertEquals(1 + 40 + 5 + 3, third.getTop());
        assertEquals(30, third.getHeight());
        assertTrue(third.getBottom() <= wrap.getMeasuredHeight());
    }
}
