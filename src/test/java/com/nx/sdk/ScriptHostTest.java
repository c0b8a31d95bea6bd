package com.nx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nx.assist.AssistUtils;
import com.nx.assist.ui.WindowUI;
import com.nx.main.service.MainService;
import com.nx.sdk.plugin.PluginEntry;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The host API the base plugin drives the script with (ProxyPluginContext, set
 * by MainService), the lifecycle hooks sent back to the plugin, and ProxyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHostTest {
    private Application app;
    private MainService service;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        // a launch with a kept base plugin: the splash shows the ad, the plugin is loaded and takes over
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        app = splash.getApplication();
        AdManager.getInstance().showAd(splash, new FrameLayout(splash), () -> { });
        AssistUtils.startAssist(splash);
        // Not a real APK; PluginEntry is found through the plugin loader's parent, the test class
        // path.
        FileUtils.writeByteArrayToFile(new File(app.getFilesDir(), "plugin/base.apk"), "base plugin".getBytes());
        PluginLoader.getInstance().onReady(app);
        // main runs on another thread, hence the poll.
        assertTrue(PluginLoader.getInstance().start(splash));
        assertTrue(SdkTestSupport.waitFor(() -> PluginEntry.calls.contains("main")));
        // the service starts and loads the script on its own thread
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void pluginDrivesTheScriptThroughTheHostApi() throws Exception {
        ProxyPluginContext host = new ProxyPluginContext();
        // the service reports ready just before it sends afterScriptLoaded to the plugin
        assertTrue(SdkTestSupport.waitFor(() -> { idle(); return host.isReady() && PluginEntry.calls.size() == 3; }));
        assertEquals(Arrays.asList("main", "beforeScriptLoad", "afterScriptLoaded:true"), PluginEntry.calls);
        // States seen here: 0 before start and after stop, 1 while running, 2 while paused.
        assertEquals(0, host.getScriptState());

        // startScript is called again on every poll until the state reads 1.
        assertTrue(SdkTestSupport.waitFor(() -> { host.startScript(); idle(); return host.getScriptState() == 1; }));
        assertTrue(SdkTestSupport.waitFor(() -> PluginEntry.calls.contains("onScriptStart")));

        // pauseScript toggles: the first call pauses (2), the second resumes (1).
        host.pauseScript();
        idle();
        assertEquals(2, host.getScriptState());
        host.pauseScript();
        idle();
        assertEquals(1, host.getScriptState());

        host.stopScript();
        idle();
        // The stop completes on the service's thread, so the state is polled.
        assertTrue(SdkTestSupport.waitFor(() -> { idle(); return host.getScriptState() == 0; }));
        assertTrue(PluginEntry.calls.contains("onScriptStop"));
    }

    @Test
    public void proxyActivityBindsShowsTheScriptUiAndShutsTheServiceDown() throws Exception {
        // Binding from ProxyActivity then gets the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class).create().get();
        idle();
        assertSame(service, proxy.mScript);
        ViewGroup content = proxy.findViewById(android.R.id.content);
        assertTrue(SdkTestSupport.waitFor(() -> {
            // The script UI is added after a delay, so the looper clock is moved forward 500 ms
            // per poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return content.getChildCount() == 1 && content.getChildAt(0) instanceof WindowUI;
        }));

        // Back stops the service, unbinds its one connection and finishes the activity.
        proxy.onBackPressed();
        idle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MainService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(proxy.isFinishing());
    }
}
