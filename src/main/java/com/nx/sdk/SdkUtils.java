package com.nx.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nx.assist.AssistNative;
import com.xingchenguoji102622048.R;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SdkUtils {
    /**
     * One shared client, so all calls share its connection pool.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static void logError(String msg) {
        Log.e("NX", msg);
    }

    /**
     * Asks the plugin update server (pref plugin_update_url in lrdcfg, else R.string.plugin_update_url)
     * for {"md5", "url"}; null when no server is set or it does not answer with one.
     */
    public static UpdateInfo readUpdateInfo() throws Exception {
        Context context = AdManager.getInstance().getContext();
        // A value saved in lrdcfg overrides the resource default.
        String url = context.getSharedPreferences("lrdcfg", Context.MODE_PRIVATE)
                .getString("plugin_update_url", context.getString(R.string.plugin_update_url));
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // execute blocks, so this must not run on the main thread. The response is closed by
        // try-with-resources.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            UpdateInfo info = new UpdateInfo();
            // A missing key makes getString throw JSONException, which reaches the caller instead
            // of null.
            info.md5 = json.getString("md5");
            info.url = json.getString("url");
            return info;
        }
    }

    public static boolean downloadFile(String url, String destPath) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            try (InputStream in = response.body().byteStream()) {
                // copyInputStreamToFile creates parent folders and overwrites destPath. A copy
                // that fails midway can leave a partial file.
                org.apache.commons.io.FileUtils.copyInputStreamToFile(in, new File(destPath));
            }
            return true;
        } catch (Exception e) {
            logError("downloadFile:" + e.toString());
            return false;
        }
    }

    public static void copyFile(File src, File dst) throws Exception {
        org.apache.commons.io.FileUtils.copyFile(src, dst);
    }

    /** Installs a finished APK download. */
    public static void installApk(Context context, String apkPath) {
        AssistNative.installApk(context, apkPath);
    }
}
