package com.nx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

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
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The md5 rules of the base-plugin update, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private final byte[] apk = "base plugin v1".getBytes();
    private MockWebServer server;
    private Activity activity;
    private File baseApk;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = new MockWebServer();
        // Port 0 lets the system pick a free port, so parallel runs cannot clash.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().showAd(activity, new FrameLayout(activity), () -> { });
        // The update url is written before init, so it points at the local server when init runs.
        activity.getSharedPreferences("lrdcfg", Context.MODE_PRIVATE).edit()
                .putString("plugin_update_url", server.url("/update").toString()).commit();
        AppUpdater.getInstance().init(activity.getApplication());
        baseApk = new File(activity.getFilesDir(), "plugin/base.apk");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadWhoseMd5DiffersIsNotKept() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // The expected md5 does not match the body, so the bytes stay as download.apk and base.apk
        // is never created.
        AppUpdater.getInstance().downloadApk(server.url("/base.apk").toString(), "00000000000000000000000000000000");
        assertTrue(new File(activity.getFilesDir(), "plugin/download.apk").exists());
        assertFalse(baseApk.exists());
    }

    @Test
    public void failedDownloadKeepsThePluginThereWas() throws Exception {
        FileUtils.writeByteArrayToFile(baseApk, apk);
        // A 404 gives no bytes, and the base.apk already there must keep its content.
        server.enqueue(new MockResponse().setResponseCode(404));
        AppUpdater.getInstance().downloadApk(server.url("/base.apk").toString(), "00000000000000000000000000000000");
        assertEquals("base plugin v1", FileUtils.readFileToString(baseApk, "UTF-8"));
    }

    @Test
    public void samePluginOnTheServerIsLoadedWithoutDownload() throws Exception {
        FileUtils.writeByteArrayToFile(baseApk, apk);
        // Sent here in lower case, and in the next test in the case computeMd5 returns, so both
        // forms reach the updater.
        String md5 = FileMd5Util.computeMd5(baseApk.getPath()).toLowerCase();
        server.enqueue(new MockResponse().setBody("{\"md5\":\"" + md5 + "\",\"url\":\"" + server.url("/base.apk") + "\"}"));
        AtomicBoolean ran = new AtomicBoolean();
        AppUpdater.getInstance().checkUpdate(activity, () -> ran.set(true));
        // Only the update check is requested; a matching md5 means no download.
        assertEquals(1, server.getRequestCount());
        assertTrue(PluginEntry.calls.contains("main"));
        // The kept plugin takes over, so the fallback callback is not run.
        assertFalse(ran.get());
    }

    @Test
    public void newerPluginOnTheServerIsFetchedWhileTheMainScreenOpens() throws Exception {
        FileUtils.writeByteArrayToFile(baseApk, apk);
        byte[] newer = "base plugin v2".getBytes();
        // The temp file only serves to compute the md5 of the newer bytes.
        File tmp = File.createTempFile("apk", ".bin");
        FileUtils.writeByteArrayToFile(tmp, newer);
        String md5 = FileMd5Util.computeMd5(tmp.getPath());
        server.enqueue(new MockResponse().setBody("{\"md5\":\"" + md5 + "\",\"url\":\"" + server.url("/base.apk") + "\"}"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(newer)));
        AtomicBoolean ran = new AtomicBoolean();
        AppUpdater.getInstance().checkUpdate(activity, () -> ran.set(true));
        // The callback runs at once and the plugin is not started; the download goes on in the
        // background, so its result is polled.
        assertTrue(ran.get());
        assertFalse(PluginEntry.calls.contains("main"));
        assertTrue(SdkTestSupport.waitFor(() -> md5.equals(FileMd5Util.computeMd5(baseApk.getPath()))));
    }
}
