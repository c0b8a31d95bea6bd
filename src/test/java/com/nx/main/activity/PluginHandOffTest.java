package com.nx.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.nx.sdk.FileMd5Util;
import com.nx.sdk.SdkTestSupport;
import com.nx.sdk.plugin.PluginEntry;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The splash hands over to the base plugin, or to MainActivity when there is none. */
@RunWith(RobolectricTestRunner.class)
public class PluginHandOffTest {
    /**
     * Only the md5 of these bytes matters; the update response carries it.
     */
    private final byte[] apk = "base plugin v2".getBytes();
    private MockWebServer server;
    private SplashActivity splash;
    private File baseApk;

    @Before
    public void setUp() throws Exception {
        // Clears shared SDK test state, such as the calls PluginEntry records, left by earlier
        // tests.
        SdkTestSupport.reset();
        server = new MockWebServer();
        // Loopback only, on a free port chosen by the system.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // onCreate shows the ad, as at every launch
        splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Where the kept base plugin must be found at launch.
        baseApk = new File(splash.getFilesDir(), "plugin/base.apk");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String started(Intent intent) {
        // Null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void withoutBasePluginTheSplashOpensMainActivity() {
        // Runs on the test thread, so the hand-off is visible right after.
        new SplashStartTask(splash).run();
        assertEquals(MainActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void keptBasePluginTakesOverWithTheMainScreenAsItsRunner() throws Exception {
        FileUtils.writeByteArrayToFile(baseApk, apk);
        new SplashStartTask(splash).run();
        assertTrue(SdkTestSupport.waitFor(() -> PluginEntry.calls.contains("main")));
        // With a kept plugin the splash starts nothing itself; the plugin gets the splash as host.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertSame(splash, PluginEntry.host);
        PluginEntry.runner.run();
        // The runner starts MainActivity through the application, not the splash.
        assertEquals(MainActivity.class.getName(), started(shadowOf(splash.getApplication()).getNextStartedActivity()));
    }

    @Test
    public void updateIsDownloadedVerifiedAndKeptForTheNextLaunch() throws Exception {
        // The server's md5 is lower case; the later compare ignores case anyway.
        String md5 = FileMd5Util.computeMd5(writeTemp(apk).getPath()).toLowerCase();
        // Requests are answered in enqueue order: first the update JSON, then the APK.
        server.enqueue(new MockResponse().setBody("{\"md5\":\"" + md5 + "\",\"url\":\"" + server.url("/base.apk") + "\"}"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // commit writes at once, so the task sees the update URL.
        splash.getSharedPreferences("lrdcfg", Context.MODE_PRIVATE).edit()
                .putString("plugin_update_url", server.url("/plugin/update").toString()).commit();

        new SplashStartTask(splash).run();
        // no plugin yet: this launch goes to the main screen
        assertEquals(MainActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
        // The download finishes in the background after MainActivity has started.
        assertTrue(SdkTestSupport.waitFor(() -> md5.equalsIgnoreCase(FileMd5Util.computeMd5(baseApk.getPath()))));
        assertEquals("/plugin/update", server.takeRequest().getPath());
        assertEquals("/base.apk", server.takeRequest().getPath());
    }

    private File writeTemp(byte[] data) throws Exception {
        File f = File.createTempFile("apk", ".bin");
        FileUtils.writeByteArrayToFile(f, data);
        return f;
    }
}
