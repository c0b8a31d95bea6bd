package com.nx.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nx.main.Loop;
import com.nx.main.activity.MainActivity;
import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.PrefsHelper;
import com.xingchenguoji102622048.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Notification, script load, start/stop/pause/resume of MainService. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private MainService service;

    /** MainService with some settings of res/values replaced, as another build would set them. */
    public static class TunedService extends MainService {
        /**
         * Static because Robolectric builds the instance itself. stopScript() resets both values
         * after every test.
         */
        static String updateUrl = "";
        static boolean floatMode = true;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // A new wrapper is built on each call. Only the two overridden ids differ; every other
            // lookup reads the packaged values.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.apk_update_url ? updateUrl : super.getString(id);
                }

                @Override
                public boolean getBoolean(int id) {
                    return id == R.bool.float_menu_mode ? floatMode : super.getBoolean(id);
                }
            };
        }
    }

    /** MainService whose script load lasts until the test opens the gate (at most 3 s). */
    public static class SlowLoadService extends MainService {
        /**
         * Counted down once and never reset, so after the first test opens it, any later
         * SlowLoadService load does not wait.
         */
        static final CountDownLatch gate = new CountDownLatch(1);
        /**
         * Set by the thread that runs the load and polled from the test thread, hence volatile.
         */
        static volatile boolean loading;

        @Override
        public void onUiReady() {
            loading = true;
            try {
                // Waits at most 3 s, so a test that never opens the gate still sees the load
                // finish. An interrupt also proceeds to the load.
                gate.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            super.onUiReady();
        }
    }

    static MainService start(Class<? extends MainService> cls, Intent intent) {
        // Creates the service and delivers one start command with startId 1.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    static MainService startLoaded() {
        MainService s = start(MainService.class, null);
        // workerHandler becomes non-null only after the script has loaded. The wait is up to 10 s
        // of real time.
        assertTrue("script loaded on the worker looper", Frames.until(() -> s.workerHandler != null, 10000));
        return s;
    }

    static boolean running(MainService s) {
        // Both must hold: launch state 1 and the app marked as started.
        return Frames.until(() -> s.getLaunchState() == 1 && AppInitializer.isAppStarted(s), 5000);
    }

    static boolean idle(MainService s) {
        return Frames.until(() -> s.getLaunchState() == 0, 5000);
    }

    @After
    public void stopScript() {
        // Only a script still in a non-zero state is stopped. Static settings go back to their
        // defaults so tests do not see each other's values.
        if (service != null && service.getLaunchState() != 0) {
            service.stopScript();
            idle(service);
        }
        TunedService.updateUrl = "";
        TunedService.floatMode = true;
    }

    @Test
    public void everyStartCommandPostsTheForegroundNotification() {
        service = start(MainService.class, null);
        // Removing the notification first proves that the second start command posts it again, not
        // just the first.
        service.stopForeground(true);
        assertNull(shadowOf(service).getLastForegroundNotification());
        service.onStartCommand(null, 0, 2);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        String appName = service.getString(R.string.app_name);
        assertEquals(appName, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(appName, n.extras.getString(Notification.EXTRA_TEXT));
        // The channel id is the package name, and that channel must also be registered with the
        // manager.
        assertEquals(service.getPackageName(), n.getChannelId());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(service.getPackageName()));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void bundledScriptIsCopiedLoadedAndItsUiReachesTheBoundScreen() throws Exception {
        service = startLoaded();
        File copy = new File(service.getFilesDir(), "script.lr");
        try (InputStream in = service.getAssets().open("script.lr")) {
            // One byte larger than the copy, so a longer asset reads past the copy's length and
            // the strings differ. This assumes a single read returns the whole asset.
            byte[] asset = new byte[(int) copy.length() + 1];
            int n = in.read(asset);
            assertEquals(new String(asset, 0, n, StandardCharsets.UTF_8),
                    new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        }
        // Loading runs on scriptThread, the thread behind the worker handler's looper.
        assertTrue(service.workerHandler.getLooper().getThread() == service.scriptThread);
        List<View> delivered = new ArrayList<>();
        // Registered after loading has finished, so the already built view must still be delivered
        // within 3 s.
        service.setLoadListener(delivered::add);
        assertTrue(Frames.until(() -> !delivered.isEmpty(), 3000));
        assertTrue(delivered.get(0) instanceof com.nx.assist.ui.WindowUI);
        assertTrue(service.isScriptLoaded());
    }

    @Test
    public void anUnreadableCopyIsExtractedAgainAndAReadableOneIsKept() throws Exception {
        service = startLoaded();
        File copy = new File(service.getFilesDir(), "script.lr");
        // A directory in place of the copy cannot be read; loadScript must replace it with a file.
        copy.delete();
        copy.mkdir();
        assertTrue(service.loadScript());
        assertTrue(copy.isFile());
        // a server's error page saved as the script does not load: the bundled one is copied again
        Files.write(copy.toPath(), "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
        assertTrue(service.loadScript());
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("<Window"));
        // A readable copy written here must survive the next load rather than be overwritten by
        // the bundled script.
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write("<Window title=\"old\"/>".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(service.loadScript());
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("old"));
    }

    @Test
    public void withAnUpdateUrlTheScriptIsFetchedFirst() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            String script = "<Window title=\"fetched\"><Page title=\"p\"><TextView text=\"x\"/></Page></Window>";
            // Responses are served in enqueue order: the check answer names the script URL, and
            // the second response is the script body.
            server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"scripturl\":\""
                    + server.url("/script.lr") + "\"}}"));
            server.enqueue(new MockResponse().setBody(script));
            TunedService.updateUrl = server.url("/check").toString();
            service = start(TunedService.class, null);
            assertTrue(Frames.until(() -> service.workerHandler != null, 10000));
            assertEquals("/check", server.takeRequest().getRequestUrl().encodedPath());
            assertEquals(script, new String(Files.readAllBytes(
                    new File(service.getFilesDir(), "script.lr").toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aFailedUpdateCheckAsksTheMainScreenForRetry() throws Exception {
        List<Integer> toScreen = new ArrayList<>();
        // Records every msg.what sent to the main screen. The finally block clears the handler so
        // later tests do not post into this list.
        AppInitializer.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toScreen.add(msg.what);
            }
        });
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"code\":500}"));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            TunedService.updateUrl = server.url("/check").toString();
            service = start(TunedService.class, null);
            // No worker handler after the failure message means the script was not loaded
            // following a failed check.
            assertTrue(Frames.until(() -> toScreen.contains(256), 10000));
            assertTrue(service.workerHandler == null);
        } finally {
            AppInitializer.setHandler(null);
        }
    }

    private ImageView slot(int i) {
        // Waits for any earlier menu window to close before opening it again. Frames.run(50) then
        // runs 4 frames, 64 ms of clock, for the opening animation.
        Frames.until(() -> FloatMenuTest.window(com.nx.main.libarary.menu.FloatMenu.class) == null, 2000);
        service.menuController.openMenu();
        Frames.run(50);
        return FloatMenuTest.menuItems().get(i);
    }

    @Test
    public void startPauseResumeStopShowStateAndFeedback() {
        service = startLoaded();
        service.startScript();
        assertTrue(running(service));
        assertTrue(Frames.until(() -> "开始运行".equals(Loop.lastToast()), 2000));
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE));
        // Starting vibrates for 1000 ms.
        assertEquals(1000, vibrator.getMilliseconds());
        assertEquals(R.mipmap.ic_stop, FloatMenuTest.iconOf(slot(2)));
        assertEquals(R.drawable.circle_blue, FloatMenuTest.bubbleBackground());

        // Pause puts the state at 2 and resume returns it to 1. Slot 3's icon follows each change.
        service.togglePause();
        assertEquals(2, service.getLaunchState());
        assertEquals(R.mipmap.ic_pause, FloatMenuTest.iconOf(slot(3)));
        service.togglePause();
        assertEquals(1, service.getLaunchState());
        assertEquals(R.mipmap.ic_pause_noral, FloatMenuTest.iconOf(slot(3)));

        service.stopScript();
        assertTrue(idle(service));
        assertTrue(Frames.until(() -> "停止运行".equals(Loop.lastToast()), 2000));
        assertEquals(R.mipmap.ic_play, FloatMenuTest.iconOf(slot(2)));
        assertEquals(R.drawable.circle_green, FloatMenuTest.bubbleBackground());
        // a start after a finished run is accepted again
        service.startScript();
        assertTrue(running(service));
    }

    @Test
    public void aStartTappedWhileTheScriptLoadsIsToldToWait() {
        service = start(SlowLoadService.class, null);
        assertTrue(Frames.until(() -> SlowLoadService.loading, 5000));
        // The tap is timed in real time while the load is blocked on the gate.
        long tapped = System.currentTimeMillis();
        service.startScript();
        long waited = System.currentTimeMillis() - tapped;
        // Opened before the asserts, so a failing assert does not leave the load waiting out the
        // full 3 s.
        SlowLoadService.gate.countDown();
        assertTrue("the tap waited " + waited + " ms for the load", waited < 1000);
        assertEquals(0, service.getLaunchState());
        assertTrue(Frames.until(() -> "脚本还在加载中，请稍等".equals(Loop.lastToast()), 2000));
        assertTrue(Frames.until(() -> service.workerHandler != null, 5000));
    }

    @Test
    public void engineRestartStopsReloadsAndRunsAgain() {
        service = startLoaded();
        service.startScript();
        assertTrue(running(service));
        // Cleared so that only lines logged after the screen change count.
        ShadowLog.clear();
        service.onScreenChanged(true);
        assertTrue(Frames.until(() -> ShadowLog.getLogsForTag("NX").stream().anyMatch(l -> l.msg.startsWith("start true")), 5000));
        assertTrue(ShadowLog.getLogsForTag("NX").stream().anyMatch(l -> l.msg.startsWith("load ")));
        assertTrue(running(service));
    }

    @Test
    public void actionExtraStartsWithNoScreenBoundAndStops() {
        // The start command alone starts the script, with no screen bound. A later command with
        // "stop" ends it.
        service = start(MainService.class, new Intent().putExtra("action", "start"));
        assertTrue(running(service));
        service.onStartCommand(new Intent().putExtra("action", "stop"), 0, 2);
        assertTrue(idle(service));
    }

    @Test
    public void volumeUpTogglesTheScriptOnlyWhileItsSwitchIsOn() {
        service = startLoaded();
        // Result 114 must leave the script idle. Result 115 toggles it only while
        // key_volswitch_script is on.
        service.onResult(114);
        Frames.run(100);
        assertEquals(0, service.getLaunchState());
        service.onResult(115);
        assertTrue(running(service));
        service.onResult(115);
        assertTrue(idle(service));
        PrefsHelper.putBoolean(service, "key_volswitch_script", false);
        service.onResult(115);
        Frames.run(100);
        assertEquals(0, service.getLaunchState());
    }

    @Test
    public void debuggerPushedScriptIsLoadedAndRunThenStopped() throws Exception {
        service = startLoaded();
        ScriptLoadCallback debugger = new ScriptLoadCallback(service);
        // A missing file returns 0 and starts nothing.
        assertEquals(0, debugger.loadScript(new File(service.getFilesDir(), "none.lr").getPath()));
        Frames.run(100);
        assertEquals(0, service.getLaunchState());
        File pushed = new File(service.getFilesDir(), "pushed.lr");
        try (FileOutputStream out = new FileOutputStream(pushed)) {
            out.write("<Window title=\"pushed\"/>".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(1, debugger.loadScript(pushed.getPath()));
        assertTrue(running(service));
        assertTrue(ShadowLog.getLogsForTag("NX").stream().anyMatch(l -> l.msg.startsWith("start true " + pushed.getPath())));
        // pushed again while it runs, from the engine's thread: the run is stopped, the new one stays
        ExecutorService engine = Executors.newSingleThreadExecutor();
        for (int i = 0; i < 6; i++) {
            Future<Integer> push = engine.submit(() -> debugger.loadScript(pushed.getPath()));
            assertTrue(Frames.until(push::isDone, 5000));
            assertEquals(1, (int) push.get());
            // until returns false only if the state stays 1 for the whole 300 ms of real time.
            assertFalse("push " + i + " was ended by a stale stop", Frames.until(() -> service.getLaunchState() != 1, 300));
        }
        engine.shutdown();
        assertEquals(1, debugger.stopScript());
        assertTrue(idle(service));
    }

    @Test
    public void iconModeTapTogglesAndPauseSwapsNoMenu() {
        TunedService.floatMode = false;
        service = start(TunedService.class, null);
        assertTrue(Frames.until(() -> service.workerHandler != null, 10000));
        service.showFloatMenu(true, true, 0.5f, 0.5f);
        ImageView icon = service.menuIcon;
        assertNotNull(icon.getParent());
        float x = service.layoutParams.x;
        float y = service.layoutParams.y;
        // Down and up 50 ms apart with a 2 px move still count as a tap. The second tap below has
        // no move at all.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + 2, y, 0));
        assertTrue(running(service));
        assertEquals(R.mipmap.stop_menu, shadowOf(icon.getBackground()).getCreatedFromResId());
        service.togglePause();
        assertEquals(2, service.getLaunchState());
        service.togglePause();
        assertEquals(1, service.getLaunchState());
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_DOWN, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(idle(service));
        assertEquals(R.mipmap.start_menu, shadowOf(icon.getBackground()).getCreatedFromResId());
        // rotation re-applies the relative position (0.5, 0.5) to the new screen size
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(service.getResources().getConfiguration());
        android.util.DisplayMetrics m = new android.util.DisplayMetrics();
        service.windowManager.getDefaultDisplay().getMetrics(m);
        assertTrue(m.widthPixels > m.heightPixels);
        // Integer halves of the new size. For example, a width of 800 puts x at 400.
        assertEquals(m.widthPixels / 2, service.layoutParams.x);
        assertEquals(m.heightPixels / 2, service.layoutParams.y);
    }
}
