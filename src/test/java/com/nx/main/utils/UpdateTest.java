package com.nx.main.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nx.main.Loop;
import com.xingchenguoji102622048.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The app update against a local server; and the service's script update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /** A screen whose apk_update_url setting points at the local server. */
    public static class UpdateScreen extends Activity {
        static String url = "";
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.apk_update_url ? url : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    private MockWebServer server;
    private UpdateScreen screen;
    private final AtomicInteger goOn = new AtomicInteger();
    private final byte[] apk = "PK\u0003\u0004 not really an apk".getBytes();

    @Before
    public void setUp() throws Exception {
        AppInitializer.context = RuntimeEnvironment.getApplication(); // as the splash leaves it
        server = new MockWebServer();
        server.start();
        UpdateScreen.url = server.url("/check").toString();
        screen = Robolectric.buildActivity(UpdateScreen.class).setup().get();
        AppInitializer.setForeground(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(int update) {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"update\":" + update
                + ",\"apkurl\":\"" + server.url("/app.apk") + "\",\"content\":[\"修复问题\",\"提升速度\"]}}"));
    }

    private Dialog check() {
        int before = goOn.get();
        UpdateManager.getInstance().checkUpdate(screen, goOn::incrementAndGet);
        assertTrue(Loop.until(() -> goOn.get() > before
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()), 10000));
        return goOn.get() > before ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void offeredUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        answer(1);
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        Dialog dialog = check();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().matches(
                "/check\\?ver=1&package=com\\.xingchenguoji102622048&ts=\\d{13}"));
        assertEquals("修复问题\n提升速度", ((TextView) dialog.findViewById(R.id.StateMent)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.BtCancel).getVisibility());

        dialog.findViewById(R.id.BtDown).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.btnpanel).getVisibility());
        assertTrue(Loop.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File file = new File(install.getData().getPath());
        assertEquals(new File(AppInitializer.getDownloadDir(), "update.apk"), file);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(100, ((MyProgressBar) dialog.findViewById(R.id.progress)).getProgress());
        assertEquals(0, goOn.get());
    }

    @Test
    public void progressCrossesABundleAndBothKindsOfBarDrawTheirPercent() {
        Bundle out = new Bundle();
        out.putParcelable("progress", new ProgressModel(40, 100, false));
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle in = parcel.readBundle(ProgressModel.class.getClassLoader());
        parcel.recycle();
        ProgressModel read = in.getParcelable("progress");
        assertEquals(40, read.getBytesRead());
        assertEquals(100, read.getContentLength());

        MyProgressBar coded = new MyProgressBar(screen);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textSize, "20").addAttribute(R.attr.textColor, "#ff0000").build();
        MyProgressBar inflated = new MyProgressBar(screen, attrs);
        float density = screen.getResources().getDisplayMetrics().density;
        for (MyProgressBar bar : new MyProgressBar[]{coded, inflated}) {
            bar.setMax(100);
            bar.setProgress((int) read.getBytesRead());
            bar.layout(0, 0, 300, 24);
            Canvas canvas = new Canvas();
            bar.draw(canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            assertEquals("40%", drawn.getDrawnTextEvent(0).text);
            if (bar == inflated) {
                assertEquals(20 * density, drawn.getDrawnTextEvent(0).paint.getTextSize(), 0.01f);
                assertEquals(Color.RED, drawn.getDrawnTextEvent(0).paint.getColor());
            }
        }
    }

    @Test
    public void cancellingAnOfferedUpdateGoesOnWithStartup() {
        answer(1);
        Dialog dialog = check();
        dialog.findViewById(R.id.BtCancel).performClick();
        assertTrue(Loop.until(() -> goOn.get() == 1, 2000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateHasNoCancelAndAFailedDownloadCanBeRetried() throws Exception {
        answer(2);
        Dialog dialog = check();
        assertEquals(View.GONE, dialog.findViewById(R.id.BtCancel).getVisibility());
        server.shutdown();
        dialog.findViewById(R.id.BtDown).performClick();
        assertTrue(Loop.until(() -> "下载失败，请重试".equals(Loop.lastToast()), 10000));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnpanel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());
        assertTrue(dialog.isShowing());
        assertEquals(0, goOn.get());
    }

    @Test
    public void noUpdateOrAnyErrorGoesOnWithStartup() throws Exception {
        answer(0);
        assertNull(check());
        server.enqueue(new MockResponse().setBody("{\"code\":404}"));
        assertNull(check());
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        assertNull(check());
        server.shutdown();
        assertNull(check());
        assertEquals(4, goOn.get());
    }

    @Test
    public void scriptUpdateDownloadsTheScriptTheServerNames() throws Exception {
        File script = new File(screen.getFilesDir(), "script.lr");
        AtomicReference<String> result = new AtomicReference<>();
        UpdateChecker.UpdateCheckCallback callback = new UpdateChecker.UpdateCheckCallback() {
            @Override
            public void onLoadScript(String path) {
                result.set("load " + path);
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        };
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"scripturl\":\"" + server.url("/s.lr") + "\"}}"));
        server.enqueue(new MockResponse().setBody("<Window title=\"new\"/>"));
        UpdateChecker.getInstance().checkUpdate(server.url("/script").toString(), callback, screen, script.getPath());
        assertTrue(Loop.until(() -> result.get() != null, 10000));
        assertEquals("load " + script.getPath(), result.get());
        assertEquals("<Window title=\"new\"/>", new String(Files.readAllBytes(script.toPath()), "UTF-8"));
        assertNotNull(server.takeRequest().getRequestUrl().queryParameter("spackage"));

        result.set(null);
        server.shutdown();
        UpdateChecker.getInstance().checkUpdate(UpdateScreen.url, callback, screen, script.getPath());
        assertTrue(Loop.until(() -> result.get() != null, 10000));
        assertEquals("failure", result.get());
    }
}
