/*
 * Stand-in for the splash-ad service (com.nx.sdk.AdManager). No ad network is called: the "ad" is a
 * countdown text in the splash container, after which the splash callback runs; the promotion
 * dialog, the toast and the APK download use the app's own pieces and the system DownloadManager.
 */
package com.nx.sdk;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nx.assist.UICallback;
import com.nx.main.utils.ButtonDialog;
import com.xingchenguoji102622048.R;

public class AdManager {
    public interface AdCallback {
        void onFinish();
    }

    private static AdManager instance;

    Context context;
    Handler handler = new Handler(Looper.getMainLooper());
    TextView countText;
    int countdown;
    boolean suspended;
    UICallback timeoutCallback;
    private CountdownTask countdownTask = new CountdownTask(this);

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** Shows a 3 s countdown in the container, then calls callback.onFinish() once on the main thread. */
    public void showAd(Activity activity, ViewGroup container, AdCallback callback) {
        context = activity.getApplicationContext();
        countText = new TextView(activity);
        countText.setTextSize(18);
        countText.setTextColor(Color.WHITE);
        countText.setGravity(Gravity.CENTER);
        container.addView(countText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        countdown = 3;
        suspended = false;
        timeoutCallback = new UICallback() {
            private AdCallback pending = callback;

            @Override
            public void onConfirm() {
                AdCallback finish = pending;
                pending = null;
                if (finish != null) {
                    finish.onFinish();
                }
            }

            @Override
            public void onCancel() {
            }
        };
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }

    public void showMessage(String msg) {
        handler.post(new ToastRunnable(this, msg));
    }

    /** The promotion dialog: the update tip, and "next" opens or downloads the promoted item. */
    public void showDialog(Activity activity, PluginInfo info) {
        context = activity.getApplicationContext();
        ButtonDialog dialog = new ButtonDialog(activity, R.layout.layout_common_dialog, new int[]{R.id.next}, new UpdateTipSetter(this));
        dialog.setClickListener(new NextButtonListener(this, new UICallback() {
            @Override
            public void onConfirm() {
                new UpdateClickListener(AdManager.this, info, activity).onClick(null);
            }

            @Override
            public void onCancel() {
            }
        }));
        dialog.show();
    }

    /** Queues the download into the public Downloads folder; ApkDownloadReceiver installs it when done. */
    public void downloadApk(String title, String url, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = Uri.parse(url).getLastPathSegment();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloadManager.enqueue(request);
        context.getSharedPreferences("lrdcfg", Context.MODE_PRIVATE).edit()
                .putLong("apkId", id).putString("apkLoadUrl", fileName).apply();
    }
}
