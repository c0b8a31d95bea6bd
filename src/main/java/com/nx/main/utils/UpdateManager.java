/*
 * Runs the in-app update flow through a lazily created singleton. checkUpdate builds a
 * version-query URL and fetches it, handleVersionResponse parses the JSON reply and either shows
 * the update dialog or reports failure, and the dialog's download button leads to startDownload,
 * whose progress comes back through onProgress. The activity, callback, dialog and views are
 * shared fields that later steps read, so checkUpdate must run first and showUpdateDialog must run
 * before any download or error display. Failures along the way go to notifyFailure, which posts a
 * CallbackRunnable to the UI thread.
 */
package com.nx.main.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nx.assist.AssistNative;
import com.xingchenguoji102622048.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateManager implements ProgressListener {

    /**
     * Created on the first getInstance call and reused afterwards; each checkUpdate call
     * overwrites the activity and callback held here.
     */
    private static UpdateManager instance = null;

    private UpdateManager() {
        // The no-argument Handler binds to the looper of the thread that first calls getInstance.
        this.handler = new Handler();
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Set by checkUpdate and used for every UI post and for the dialog; methods that use it before
     * that catch the resulting exception.
     */
    Activity activity = null;
    AlertDialog dialog = null;
    private Button cancelButton = null;
    private Button downloadButton = null;
    Handler handler = null;
    /**
     * Assigned in showUpdateDialog; UpdateClickListener, ProgressUpdateTask and showDownloadError
     * reach these through package-private access.
     */
    MyProgressBar progressBar = null;
    View buttonPanel = null;

    public interface UpdateCallback {
        void onFailure();
    }

    UpdateCallback callback = null;

    public void checkUpdate(Activity activity, UpdateCallback callback) {
        Log.i("NX", "checkUpdate");
        this.activity = activity;
        this.callback = callback;
        String apiUrl = activity.getResources().getString(R.string.apk_update_url);
        // An empty update URL resource means no request is made and the failure path runs at once.
        if (TextUtils.isEmpty(apiUrl)) {
            notifyFailure();
            return;
        }
        try {
            // Query shape: <apk_update_url>?ver=<apk_verInt>&package=<package name>&ts=<current
            // millis>; the timestamp makes each request URL distinct.
            String url = String.format("%s?ver=%s&package=%s&ts=%d",
                    apiUrl,
                    activity.getResources().getString(R.string.apk_verInt),
                    activity.getPackageName(),
                    System.currentTimeMillis());
            HttpClientUtil.fetch(url, new UiUpdateCallback(this));
        } catch (Exception e) {
            Log.i("NX", "checkUpdate err" + e.toString());
            notifyFailure();
        }
    }

    public void handleVersionResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // The code is read as an int and compared as text, so only 200 continues; a missing or
            // non-numeric code throws and ends in the catch below.
            String code = jsonObject.getInt("code") + "";
            if (!code.equals("200")) {
                notifyFailure();
                return;
            }
            jsonObject = jsonObject.getJSONObject("data");
            if (jsonObject == null) {
                notifyFailure();
                return;
            }
            // Both update and apkurl must be present; a missing key throws and lands in the catch.
            int update = jsonObject.getInt("update");
            String url = jsonObject.getString("apkurl");
            // Only update values 1 and 2 show the dialog, and any other value reports failure;
            // value 2 also hides the cancel button in showUpdateDialog.
            if (update == 1 || update == 2) {
                JSONArray array = jsonObject.getJSONArray("content");
                String content = "";
                // Joins the lines with newlines and no trailing one, so the two entries a and b
                // become a, a newline, then b.
                for (int index = 0; index < array.length(); index++) {
                    content += array.getString(index);
                    if (index != array.length() - 1) {
                        content += "\n";
                    }
                }
                showUpdateDialog(url, content, update);
            } else {
                notifyFailure();
            }
        } catch (Exception e) {
            notifyFailure();
            Log.i("NX", "parseJson:" + e.toString());
        }
    }

    private void showUpdateDialog(String apkUrl, String content, int update) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_update, null);
            TextView contentText = (TextView) view.findViewById(R.id.StateMent);
            cancelButton = (Button) view.findViewById(R.id.BtCancel);
            downloadButton = (Button) view.findViewById(R.id.BtDown);
            buttonPanel = view.findViewById(R.id.btnpanel);
            progressBar = (MyProgressBar) view.findViewById(R.id.progress);
            // The bar stays hidden until the download button swaps it in, and max 100 matches the
            // percent ProgressUpdateTask computes.
            progressBar.setVisibility(View.GONE);
            progressBar.setMax(100);
            // With cancel hidden, and with outside touches and back cancellation disabled below,
            // download is the only one of the two wired buttons left to press.
            if (update == 2) {
                cancelButton.setVisibility(View.GONE);
            }
            downloadButton.setOnClickListener(new UpdateClickListener(this, apkUrl));
            cancelButton.setOnClickListener(new CancelUpdateListener(this));
            contentText.setText(content);
            dialog = new AlertDialog.Builder(activity, R.style.dialog_custom).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
            window.setContentView(view);
        } catch (Exception e) {
            // Any inflation, cast or window error reports failure rather than leaving the caller
            // waiting.
            notifyFailure();
        }
    }

    void startDownload(String apkUrl) {
        try {
            String destFileDir = AppInitializer.getDownloadDir();
            // Without a download directory, the buttons are restored and no request is made.
            if (TextUtils.isEmpty(destFileDir)) {
                showDownloadError();
                return;
            }
            File destFile = new File(destFileDir, "update.apk");
            // A leftover update.apk is deleted first, so the new download does not meet an
            // existing file.
            if (destFile.exists()) {
                destFile.delete();
            }
            // This manager is passed as the ProgressListener for byte progress, and
            // ApkDownloadCallback gets the destination file for the result.
            HttpClientUtil.download(apkUrl, destFile.getAbsolutePath(), this, new ApkDownloadCallback(this, destFile));
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        try {
            // Progress can arrive off the UI thread, so the bar update is posted to the activity's
            // UI thread; an exception here, such as from a null activity, is caught and ignored.
            activity.runOnUiThread(new ProgressUpdateTask(this, bytesRead, contentLength));
        } catch (Exception e) {
        }
    }

    final void notifyFailure() {
        try {
            // If checkUpdate never set an activity, the exception is swallowed and no failure is
            // reported.
            activity.runOnUiThread(new CallbackRunnable(this));
        } catch (Exception e) {
        }
    }

    final void showDownloadError() {
        AppInitializer.showToast("下载失败，请重试");
        // Undoes what UpdateClickListener did, so the user can press download again.
        buttonPanel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    final void installApk(String path) {
        AssistNative.installApk(activity, path);
    }
}
