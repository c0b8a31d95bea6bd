package com.nx.assist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nx.assist.log.LogManager;
import com.nx.assist.lua.LuaEngine;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's static helpers for the script engine bridge: the assist context, colours and drawables
 * (files, URLs, entries "res/name" of the rc pack, which is a zip archive), HTTP through OkHttp, zip
 * extraction, screen sizes, string preferences, and the assist, core and node-service state.
 */
public class AssistUtils {
    private static final String PREFS = "assist";
    private static final AtomicLong sNextPtr = new AtomicLong(1);
    private static Context sContext = null;
    private static boolean sNodeServiceRunning = false;

    /**
     * Initialises the assist layer with the application context: the script UI windows, the log
     * console and the Lua helpers. Must run on a thread with a Looper (the log console's handler).
     */
    public static void startAssist(Context context) {
        // getApplicationContext can be null for a context that has no application; the given
        // context is then kept as it is. The static field otherwise holds the application context,
        // not an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // sContext is set first, so getContext returns this context from here on, including during
        // the inits below.
        sContext = app;
        UIMgr.getInstance().init(app);
        LogManager.getInstance().Init(app);
        LuaEngine.Init(app);
    }

    /** The context given to the assist layer: by startAssist, else the one UIMgr was given. */
    public static Context getContext() {
        // Before startAssist this falls back to UIMgr's context, which may still be null.
        return sContext != null ? sContext : UIMgr.getInstance().context;
    }

    /** The assist layer is started: it has its context and the script UI manager its handler. */
    public static boolean isAssistReady() {
        // All three must hold; LuaEngine must also have its context.
        return sContext != null && UIMgr.getInstance().getHandler() != null && LuaEngine.getContext() != null;
    }

    /**
     * The context is not used; the result is the same as isAssistReady().
     */
    public static boolean isAssistReady(Context context) {
        return isAssistReady();
    }

    /** The core (the engine with its Java side) can run scripts: the assist layer is started. */
    public static boolean isCoreReady() {
        return isAssistReady();
    }

    public static boolean isCoreRunning(Context context) {
        return isCoreReady();
    }

    /** The engine's Java side is set up (UIMgr, log console, Lua helpers). */
    public static boolean isLibReady() {
        return isAssistReady();
    }

    /** One of this app's services is running. */
    public static boolean isServiceActive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE puts no cap on the list. Any running service whose package is this
        // app's counts.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service != null && context.getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** The script UI manager can show its windows: it holds the WindowManager. */
    public static boolean isUiReady(Context context) {
        return UIMgr.getInstance().mWindowManager != null;
    }

    /** Tells the engine whether the script starts by itself (the switch itself is kept by the settings screen). */
    public static void setAutoRun(boolean autoRun) {
        Log.i("NX", "setAutoRun " + autoRun);
    }

    /** The node service needs network access. */
    public static boolean hasNodeServicePermission() {
        // False while no context is known yet, before startAssist or UIMgr init.
        return getContext() != null && hasNodeServicePermission(getContext());
    }

    private static boolean hasNodeServicePermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startNodeService(Context context) {
        // Nothing is started here; the flag only records whether INTERNET is granted.
        sNodeServiceRunning = hasNodeServicePermission(context);
    }

    public static void stopNodeService(Context context) {
        sNodeServiceRunning = false;
    }

    public static boolean isNodeServiceRunning() {
        return sNodeServiceRunning;
    }

    /** The node service cannot be owned by this app, so startup goes on without it. */
    public static boolean isNodeConflict() {
        return !hasNodeServicePermission();
    }

    public static String getEngineVersion(Context context) {
        try {
            // "" when the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        // Every key shares the one "assist" file, private to this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getColor(int colorResId) {
        // Needs a context from startAssist or UIMgr.
        return getContext().getResources().getColor(colorResId);
    }

    /** Hex digits without '#': RRGGBB is opaque, AARRGGBB carries its alpha. */
    public static int parseColor(String hex) {
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        // Non-hex digits throw NumberFormatException. Shorthand is not expanded: "FFF" is read as
        // 0xFFF.
        long value = Long.parseLong(digits, 16);
        if (digits.length() <= 6) {
            // Six digits or fewer get full alpha: "FF8800" becomes 0xFFFF8800.
            value |= 0xFF000000L;
        }
        // The cast keeps the low 32 bits: "80FF8800" becomes the negative int 0x80FF8800.
        return (int) value;
    }

    public static int parseHexColor(String hex) {
        return parseColor(hex);
    }

    /**
     * A rounded rectangle filled with fillColor and outlined in strokeColor, over a plain
     * background of backColor; radius in dp.
     */
    public static Drawable createShapeDrawable(Context context, int backColor, int fillColor, int radius,
                                               int strokeColor, float strokeWidth) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // dp to px: radius 8 at density 2.75 gives 22 px.
        shape.setCornerRadius(radius * density);
        shape.setColor(fillColor);
        // The stroke width is taken in px, rounded, and never below 1, so 0 still draws a 1 px
        // outline.
        shape.setStroke(Math.max(1, Math.round(strokeWidth)), strokeColor);
        // Layer order matters: the ColorDrawable is drawn first, so backColor shows only in the
        // corners outside the rounded shape.
        return new LayerDrawable(new Drawable[]{new ColorDrawable(backColor), shape});
    }

    /** An image from the app's assets; a ".9.png" with a nine-patch chunk stretches as one. */
    public static Drawable loadDrawable(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            // A missing asset throws and returns null. Undecodable data decodes to null, and
            // toDrawable passes that on.
            return toDrawable(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            return null;
        } finally {
            // Runs even when open failed and in is still null.
            IOUtils.closeQuietly(in);
        }
    }

    private static Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context ctx = getContext();
        byte[] chunk = bitmap.getNinePatchChunk();
        // Only a bitmap carrying a valid nine-patch chunk stretches as a nine-patch; any other
        // bitmap becomes a plain BitmapDrawable.
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(ctx != null ? ctx.getResources() : null, bitmap, chunk, new Rect(), null);
        }
        return ctx != null ? new BitmapDrawable(ctx.getResources(), bitmap) : new BitmapDrawable(bitmap);
    }

    public static Drawable loadFileDrawable(String path) {
        return toDrawable(BitmapFactory.decodeFile(path));
    }

    public static Drawable loadUrlDrawable(String url) {
        try {
            // Blocking call with a new client and 30 s connect, read and write timeouts; keep it
            // off the main thread.
            Response response = newClient(30).newCall(new Request.Builder().url(url).build()).execute();
            try {
                // The whole body is read into memory before decoding. A body that is not an image
                // decodes to null.
                byte[] data = response.body().bytes();
                return toDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
            } finally {
                // Releases the connection even when reading or decoding throws.
                response.close();
            }
        } catch (Exception e) {
            Log.i("NX", "loadUrlDrawable:" + e);
            return null;
        }
    }

    public static Drawable loadImageFromUrl(String url) {
        return loadUrlDrawable(url);
    }

    public static Drawable loadAssetDrawable(String rcPath, String entry) {
        InputStream in = openResStream(rcPath, entry);
        // The stream is in memory, so it holds no file open.
        return in == null ? null : toDrawable(BitmapFactory.decodeStream(in));
    }

    public static Drawable loadImageFromRes(String rcPath, String entry) {
        return loadAssetDrawable(rcPath, entry);
    }

    /** The entry of the rc pack, read whole so that reset() goes back to its start; null if absent. */
    public static InputStream openResStream(String rcPath, String entry) {
        // A null path or entry gives null rather than an exception.
        if (rcPath == null || entry == null) {
            return null;
        }
        ZipFile zip = null;
        try {
            // The archive is opened and closed on every call.
            zip = new ZipFile(rcPath);
            ZipEntry ze = zip.getEntry(entry);
            if (ze == null) {
                return null;
            }
            InputStream in = zip.getInputStream(ze);
            try {
                // The entry is copied into memory because its stream stops working once the
                // ZipFile is closed in the finally below.
                return new ByteArrayInputStream(IOUtils.toByteArray(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(zip);
        }
    }

    public static boolean writeStreamToFile(String path, InputStream in) {
        try {
            // Creates missing parent directories, replaces an existing file and closes in.
            FileUtils.copyInputStreamToFile(in, new File(path));
            return true;
        } catch (Exception e) {
            Log.i("NX", "writeStreamToFile:" + e);
            return false;
        }
    }

    /**
     * Extracts the entries under dirInZip to destDir, keeping their paths (dirInZip/...); true
     * when at least one file was extracted.
     */
    public static boolean extractZipDir(String zipPath, String dirInZip, String destDir) {
        // "res" and "res/" match the same entries, while "resX/a" does not match.
        String prefix = dirInZip.endsWith("/") ? dirInZip : dirInZip + "/";
        boolean found = false;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            // Canonical, so the containment check below compares resolved paths.
            File root = new File(destDir).getCanonicalFile();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                // Directory entries are skipped; their folders are created as parents of the
                // files.
                if (ze.isDirectory() || !ze.getName().startsWith(prefix)) {
                    continue;
                }
                // The full entry name is kept: "res/a.png" with destDir "/d" goes to /d/res/a.png.
                File out = new File(root, ze.getName()).getCanonicalFile();
                // Skips entries that resolve outside destDir, such as "res/../../x". The separator
                // keeps a sibling like "/d2" from passing as inside "/d".
                if (!out.getPath().startsWith(root.getPath() + File.separator)) {
                    continue;
                }
                InputStream in = zip.getInputStream(ze);
                try {
                    FileUtils.copyInputStreamToFile(in, out);
                } finally {
                    in.close();
                }
                // Set only after a successful copy.
                found = true;
            }
        } catch (Exception e) {
            // The first error stops extraction. Files already written stay, and the result reports
            // whether any were written.
            Log.i("NX", "extractZipDir:" + e);
        } finally {
            IOUtils.closeQuietly(zip);
        }
        return found;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // In pixels, as this context's resources report them.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static Point getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    /** Window handles are small positive numbers, so they fit the int handles UIMgr takes. */
    public static long createNativePtr() {
        // Atomic, so concurrent callers get distinct values. The counter starts at 1, so 0 is
        // never returned.
        return sNextPtr.getAndIncrement();
    }

    /** EditText values are kept as typed; toJson escapes them. */
    public static String encodeText(String text) {
        // null becomes "".
        return text == null ? "" : text;
    }

    public static String toJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /** The parameter types of the first method of that name, or null. */
    public static Class<?>[] findParamTypes(Class<?> clazz, String methodName) {
        // Walks up the superclasses and includes private methods, but not interfaces. Overloads
        // are matched by name alone, and getDeclaredMethods has no fixed order.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName)) {
                    return m.getParameterTypes();
                }
            }
        }
        return null;
    }

    private static OkHttpClient newClient(long timeoutSec) {
        // A new client is built for every request.
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                .readTimeout(timeoutSec, TimeUnit.SECONDS)
                .writeTimeout(timeoutSec, TimeUnit.SECONDS)
                .build();
    }

    private static String execute(Request.Builder builder, Map<String, String> headers, long timeoutSec) {
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                // header() replaces any value already set for that name.
                builder.header(h.getKey(), h.getValue());
            }
        }
        try {
            Response response = newClient(timeoutSec).newCall(builder.build()).execute();
            try {
                // Any status code returns its body as text.
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Log.i("NX", e.toString());
            // Network failures and timeouts give null.
            return null;
        }
    }

    /** The response body, or null on error. */
    public static String httpGet(String url, Map<String, String> headers, long timeoutSec) {
        try {
            // url() throws on a malformed URL before execute runs; this catch turns that into null
            // as well.
            return execute(new Request.Builder().url(url), headers, timeoutSec);
        } catch (Exception e) {
            return null;
        }
    }

    /** Posts params form-encoded; the response body, or null on error. */
    public static String httpPost(String url, Map<String, String> params, Map<String, String> headers, long timeoutSec) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    // A null name or value makes the builder throw, and the call returns null.
                    form.add(p.getKey(), p.getValue());
                }
            }
            return execute(new Request.Builder().url(url).post(form.build()), headers, timeoutSec);
        } catch (Exception e) {
            return null;
        }
    }
}
