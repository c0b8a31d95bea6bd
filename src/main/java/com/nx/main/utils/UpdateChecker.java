/*
 * Checks a remote endpoint for script updates and reports the result through an
 * UpdateCheckCallback. checkUpdate stores the context and callback, then fetches a URL tagged with
 * the app version, package name and current time. parseResponse reads a JSON reply and either
 * reports the existing scriptPath or first downloads a new script to that path. parseResponse
 * relies on the listener that checkUpdate stores. The shared instance is created on the first
 * getInstance call.
 */
package com.nx.main.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xingchenguoji102622048.R;

import org.json.JSONObject;

public class UpdateChecker implements ProgressListener {
    private static UpdateChecker instance = null;
    private Context context = null;
    UpdateCheckCallback listener = null;

    public static UpdateChecker getInstance() {
        if (instance == null)
            instance = new UpdateChecker();
        return instance;
    }

    /**
     * Progress reports from the script download are ignored.
     */
    @Override
    public void onProgress(long l, long l1, boolean z) {


    }

    public interface UpdateCheckCallback {
        void onLoadScript(String scriptPath);

        void onFailure();
    }

    public void parseResponse(String json, String scriptPath) {
        Log.i("NX", "parse:" + json);
        try {
            JSONObject object = new JSONObject(json);
            int code = object.getInt("code");
            // A reply such as {"code":200,"data":{"scripturl":""}} reports the current scriptPath
            // without downloading anything; any other code reports failure.
            if (code != 200) {
                listener.onFailure();
                return;
            }
            JSONObject o = object.getJSONObject("data");
            if (o == null) {
                listener.onFailure();
                return;
            }
            String scriptUrl = o.getString("scripturl");
            if (TextUtils.isEmpty(scriptUrl)) {
                listener.onLoadScript(scriptPath);
            } else {
                // The script is downloaded to scriptPath, which is also passed on with the result.
                HttpClientUtil.download(scriptUrl, scriptPath, this, new ScriptLoadCallback(this, scriptPath));
            }
        } catch (Exception e) {
            // Missing keys or malformed JSON throw and end up here as a failure.
            listener.onFailure();
            Log.i("NX", "parseJson:" + e.toString());
        }
    }

    public void checkUpdate(String str, UpdateCheckCallback callback, Context context, String scriptPath) {
        this.context = context;
        this.listener = callback;
        if (TextUtils.isEmpty(str)) {
            listener.onFailure();
            return;
        }
        try {
            // With base "base", the URL becomes
            // "base?ver=<apk_verInt>&spackage=<package>&ts=<millis>"; the timestamp makes each
            // request URL distinct.
            String url = String.format("%s?ver=%s&spackage=%s&ts=%d", str, context.getResources().getString(R.string.apk_verInt), context.getPackageName(), System.currentTimeMillis());
            HttpClientUtil.fetch(url, new DownloadCallback(this, scriptPath));
        } catch (Exception e) {
            listener.onFailure();
        }
    }
}
