package com.nx.main.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.nx.assist.AssistUtils;
import com.xingchenguoji102622048.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's static state and settings. Settings come from res/values/settings.xml and the
 * settings screen's preferences; states are what the app's own start steps recorded.
 */
public class AppInitializer {
    /** Application context, kept by the first call that passes a Context. */
    public static Context context = null;

    /** Handler of MainActivity (answers 256): setHandler / getMainHandler. */
    private static Handler activityHandler = null;
    /** Handler of MainService (answers 257-261): setMainHandler / getHandler / getUiHandler. */
    private static Handler serviceHandler = null;
    private static Handler progressHandler = null;

    private static boolean serviceActive = false;
    private static boolean visible = false;
    private static boolean foreground = false;
    private static boolean coreStarted = false;
    private static boolean scriptRunning = false;
    private static long lastHeartbeat = 0;

    /**
     * Keeps the first non-null Context, preferring its application context so no Activity is held.
     * Later calls never replace it. Methods that take no Context (getMode, isAutoShowMenu, the
     * device and file helpers) need an earlier call to have set it.
     */
    private static void remember(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    // ---- handler slots ----

    public static void setHandler(Handler handler) {
        activityHandler = handler;
    }

    public static Handler getMainHandler() {
        return activityHandler;
    }

    /** The service registers its handler when it initialises, which also marks it active. */
    public static void setMainHandler(Handler handler) {
        serviceHandler = handler;
        // A null handler also marks the service inactive.
        serviceActive = handler != null;
    }

    public static Handler getHandler() {
        return serviceHandler;
    }

    /**
     * Same handler as getHandler: the service's one handler serves both names.
     */
    public static Handler getUiHandler() {
        return serviceHandler;
    }

    public static void setProgressHandler(Handler handler) {
        progressHandler = handler;
    }

    public static Handler getProgressHandler() {
        return progressHandler;
    }

    // ---- settings (res/values/settings.xml and preferences) ----

    /** 0 shows the main screen, 1 runs from the float menu only. */
    public static int getMode() {
        // Needs context set beforehand; it throws NullPointerException otherwise.
        return context.getResources().getInteger(R.integer.start_mode);
    }

    public static int getStartMode() {
        return getMode();
    }

    public static boolean isMenuEnabled(Context ctx) {
        remember(ctx);
        return ctx.getResources().getBoolean(R.bool.menu_enabled);
    }

    public static boolean isFloatMenuMode(Context ctx) {
        remember(ctx);
        return ctx.getResources().getBoolean(R.bool.float_menu_mode);
    }

    public static boolean isServiceEnabled(Context ctx) {
        remember(ctx);
        return ctx.getResources().getBoolean(R.bool.service_enabled);
    }

    public static boolean isAutoShowMenu() {
        return context.getResources().getBoolean(R.bool.auto_show_menu);
    }

    public static boolean isToastEnabled(Context ctx) {
        remember(ctx);
        return ctx.getResources().getBoolean(R.bool.toast_enabled);
    }

    public static boolean shouldResetScript(Context ctx) {
        remember(ctx);
        return ctx.getResources().getBoolean(R.bool.reset_script);
    }

    /** The autorun switch of the settings screen, by default R.string.script_boot_luncher. */
    public static boolean isRootEnabled(Context ctx) {
        remember(ctx);
        // The string must hold an integer, or this throws NumberFormatException. Any non-zero
        // value makes autorun default to on.
        boolean def = Integer.parseInt(ctx.getResources().getString(R.string.script_boot_luncher)) != 0;
        return PrefsHelper.getBoolean(ctx, "key_autorun_switch", def);
    }

    public static boolean shouldAutoStart(Context ctx) {
        return isRootEnabled(ctx);
    }

    // ---- state ----

    public static void setActive(Context ctx, boolean active) {
        remember(ctx);
        serviceActive = active;
    }

    public static void setServiceRunning(Context ctx, boolean running) {
        setActive(ctx, running);
    }

    public static void setExitFlag(Context ctx, boolean active) {
        setActive(ctx, active);
    }

    public static boolean isServiceRunning() {
        // Needs both the flag and a registered handler, so setActive(true) alone does not make
        // this true.
        return serviceActive && serviceHandler != null;
    }

    public static void setVisible(Context ctx, boolean v) {
        remember(ctx);
        visible = v;
    }

    public static void setForeground(boolean f) {
        foreground = f;
    }

    /** An installer can only be started while the app's screen is in front. */
    public static boolean isReady() {
        return foreground;
    }

    public static boolean isReadyForInstall() {
        return isReady();
    }

    public static void setScriptRunning(Context ctx, boolean running) {
        remember(ctx);
        scriptRunning = running;
    }

    /** True while a script runs, so a new launch does not ask to exit. */
    public static boolean isAppStarted(Context ctx) {
        remember(ctx);
        return scriptRunning;
    }

    public static boolean isInitialized() {
        return coreStarted;
    }

    public static void sendHeartbeat(Context ctx) {
        remember(ctx);
        lastHeartbeat = System.currentTimeMillis();
    }

    /** Creates the app's log and download folders on external storage. */
    public static void prepareRuntime() {
        // mkdirs gives false both when the folder exists and when it cannot be made, and the
        // result is ignored.
        new File(getAppDir(), "log").mkdirs();
        // Called only to create the download folder; the returned path is dropped.
        getDownloadDir();
    }

    /** The core is ready: the node service is started with it. */
    public static void startCore() {
        // coreStarted is set only after startNodeService returns. If that throws, isInitialized
        // stays false.
        AssistUtils.startNodeService(context);
        coreStarted = true;
    }

    public static boolean isNodeServiceRunning(Context ctx) {
        remember(ctx);
        return AssistUtils.isNodeServiceRunning();
    }

    // ---- permissions and environment ----

    public static boolean isPermissionGranted(int requestCode, int[] grantResults) {
        // Any other request code, or an empty result array (an interrupted request), counts as not
        // granted.
        if (requestCode != PermissionManager.REQUEST_CODE || grantResults == null || grantResults.length == 0) {
            return false;
        }
        // One denied permission fails the whole request.
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The assist layer that the splash started (AssistUtils.startAssist) is up. */
    public static boolean isEnvReady(Activity activity) {
        remember(activity);
        return AssistUtils.isAssistReady(activity);
    }

    /** Opens the app's system settings page so permissions can be granted by hand. */
    public static void openAppSettings(Activity activity) {
        remember(activity);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // ---- device ----

    public static void showToast(String msg) {
        // Posts to the main looper, so this can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new ReportTask(msg));
    }

    public static void vibrate(int ms) {
        // Any failure, including a missing vibrator service, is ignored.
        try {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
        } catch (Exception ignored) {
        }
    }

    public static float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDensityDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static Point getScreenSize() {
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return point;
    }

    /** A navigation bar takes part of the real screen away from the app's area. */
    public static boolean hasNavigationBar(Context ctx) {
        remember(ctx);
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Either dimension counts, so a bar on the side in landscape is found too. Example: real
        // 1080x2340 and usable 1080x2214 give true.
        return real.x > usable.x || real.y > usable.y;
    }

    /** Total memory in MB. */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Bytes to MB by integer division, e.g. 3,221,225,472 bytes gives 3072.
        return info.totalMem / (1024 * 1024);
    }

    // ---- files ----

    private static File getAppDir() {
        // Gives <external storage>/<package name>, which needs the storage permissions from
        // PermissionManager.
        return new File(Environment.getExternalStorageDirectory(), context.getPackageName());
    }

    /** Folder for downloaded APKs, or "" when it cannot be created. */
    public static String getDownloadDir() {
        File dir = new File(getAppDir(), "download");
        // An existing folder is used as is; only a failed mkdirs gives "".
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    public static String readFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Reads the whole file into memory and decodes it as UTF-8. Any I/O error, including a
            // missing file, gives "".
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeAssetFile(String path, InputStream in) throws IOException {
        // The caller's stream is closed here too, even when writing fails. An existing file at
        // path is overwritten.
        try (InputStream src = in; FileOutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = src.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }
}
