package com.nx.main.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nx.main.Loop;
import com.nx.main.utils.AppInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** DownloadService fetches an APK from a local server and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Static handler and foreground flag would otherwise leak into later tests.
        AppInitializer.setProgressHandler(null);
        AppInitializer.setForeground(false);
        server.shutdown();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void downloadsWithProgressThenStartsTheInstaller() throws Exception {
        // 64 KiB following the byte pattern 0..255, so a truncated or shifted file fails the
        // compare.
        byte[] apk = new byte[64 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        List<Integer> progress = new ArrayList<>();
        AppInitializer.setProgressHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add(msg.arg1);
            }
        });
        // the installer waits until the app is in front
        AppInitializer.setForeground(false);
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("url", server.url("/app.apk").toString()));
        c.create().startCommand(0, 1);
        assertEquals("开始下载并安装,请稍等", waitToast());
        // Progress must reach 100 while the app is still in the background.
        assertTrue(Frames.until(() -> progress.contains(100), 10000));
        // A further second shows that the installer is held back while not in front.
        Frames.until(() -> false, 1000);
        assertNull(next());
        // Coming to the front releases the installer start.
        AppInitializer.setForeground(true);
        Intent[] install = new Intent[1];
        // One-element array so the lambda can keep the intent it found.
        assertTrue(Frames.until(() -> (install[0] = next()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(install[0].getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The saved file is named ad*.apk.
        assertTrue(file.getName().startsWith("ad") && file.getName().endsWith(".apk"));
        assertTrue(!c.get().downloading);
    }

    @Test
    public void aSecondRequestWhileDownloadingIsRefused() throws Exception {
        // 4096 bytes at 1024 per second take about 4 s, so the second request arrives
        // mid-download.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[4096]))
                .throttleBody(1024, 1, TimeUnit.SECONDS));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Intent intent = new Intent().putExtra("url", server.url("/slow.apk").toString());
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, intent);
        c.create().startCommand(0, 1);
        assertEquals("开始下载并安装,请稍等", waitToast());
        c.withIntent(intent).startCommand(0, 2);
        assertEquals("下载中，请稍等", waitToast());
        // Exactly one request reached the server: the refused one fetched nothing.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aFailedDownloadAllowsTheNextRequest() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/gone.apk").toString();
        // Shut down after taking the URL, so the download fails to connect.
        server.shutdown();
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("url", url));
        c.create().startCommand(0, 1);
        // The flag must clear after a failure so a later request is accepted.
        assertTrue(Frames.until(() -> !c.get().downloading, 10000));
    }

    private static String waitToast() {
        String[] text = new String[1];
        Frames.until(() -> (text[0] = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) != null, 2000);
        String t = text[0];
        // Cleared so the next wait does not return the same toast again.
        org.robolectric.shadows.ShadowToast.reset();
        return t;
    }
}
