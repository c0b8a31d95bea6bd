package com.nx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.xingchenguoji102622048.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The promotion dialog, the APK download and ApkDownloadReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private Activity activity;
    private Application app;
    private PluginInfo info;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        info = new PluginInfo();
        info.name = "Game";
        info.description = "Game";
        info.downloadUrl = "http://localhost/files/game.apk";
    }

    /** A worker hands the promotion to the UI thread; "next" on the dialog acts on it. */
    private void showAndClickNext() {
        // The task runs on its own thread and is joined, so its post to the UI thread is queued
        // before the main looper is idled.
        Thread worker = new Thread(new PostToUiTask(AdManager.getInstance(), activity, info));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The dialog appears only once the queued post has run.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_tip), ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.next).performClick();
    }

    private long finishDownload(int status) {
        SharedPreferences prefs = app.getSharedPreferences("lrdcfg", Context.MODE_PRIVATE);
        // The id saved when the download was enqueued, or -1 if none was.
        long id = prefs.getLong("apkId", -1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The status is set before the broadcast because the receiver reads it on completion.
        shadowOf(downloads.getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    @Test
    public void nextDownloadsTheApkAndTheFinishedDownloadIsInstalled() {
        showAndClickNext();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("game.apk", app.getSharedPreferences("lrdcfg", Context.MODE_PRIVATE).getString("apkLoadUrl", ""));

        finishDownload(DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("/Download/game.apk"));
    }

    @Test
    public void failedDownloadIsReportedAndNotInstalled() {
        showAndClickNext();
        finishDownload(DownloadManager.STATUS_FAILED);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download must start no install activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void htmlItemOpensItsPageInsteadOfDownloading() {
        info.type = "html";
        info.description = "http://localhost/promo.html";
        showAndClickNext();
        // An html item is opened from the activity, with its description as the url, and nothing
        // is enqueued.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/promo.html", view.getDataString());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
