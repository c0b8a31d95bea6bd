/*
 * STAND-IN for the script engine's native (JNI) bridge, com.nx.assist.AssistNative. The engine's
 * native library is not in the tree and is not rebuilt. This class lets every caller run:
 * - the stand-in's script form is plain: the script file holds the UI XML of the script's main
 *   window (a <Window> document, the format UIParser reads); the real compiled form is not decoded;
 * - the UI is built by the app's own UIMgr/UIParser, the console is the app's own LogManager;
 * - start(boolean) blocks until stop() (a stop while nothing runs ends the next start, unless a
 *   script is loaded in between); pause()/resume() only mark the run;
 * - load answers -1 for a file that is not a <Window> document;
 * - events and registrations are kept and logged (tag "NX"); nothing else is executed. The engine's
 *   log lines (load, start, stop, pause, resume, events) also go to <external>/<package>/log/log.txt.
 */
package com.nx.assist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.nx.assist.log.LogManager;
import com.nx.assist.ui.WindowUI;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AssistNative {
    private static final String TAG = "NX";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static final Object sRunLock = new Object();
    private static int sRunning = 0;
    private static boolean sPaused = false;
    // Each stop() that finds a script running ends every run in progress. One that finds nothing
    // running is kept for the next start(), which then ends at once (a stop can overtake the start
    // it is meant for); loading a script drops it.
    private static long sStopCount = 0;
    private static boolean sStopPending = false;

    private static String sScriptKey = null;
    private static String sScriptPath = null;
    private static String sScriptUi = null;

    private static MotionListener sPosEvent = null;
    private static IntCallback sKeyEvent = null;
    private static UiReadyCallback sAppEvent = null;
    private static ScriptCallback sDbgEvent = null;
    private static String sDbgPath = null;
    private static int sRotation = 0;
    private static int sUserEvent = -1;
    private static String sLastNotify = null;

    /** Reads the script file: 0 when it is a script in the stand-in's form, -1 otherwise. */
    public static int load(String key, String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(new StringReader(text));
            int event;
            while ((event = xml.next()) != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            }
            if (event != XmlPullParser.START_TAG || !"Window".equals(xml.getName())) {
                log("load " + path + " failed: not a <Window> document");
                return -1;
            }
            synchronized (sRunLock) {
                sStopPending = false;
                sScriptKey = key;
                sScriptPath = path;
                sScriptUi = text;
            }
            log("load " + path + " (" + text.length() + " chars)");
            return 0;
        } catch (Exception e) {
            log("load " + path + " failed: " + e);
            return -1;
        }
    }

    /**
     * Logs the line with tag NX and appends it to <external>/<package>/log/log.txt, the file the
     * engine writes its log to and the settings screen's log viewer reads.
     */
    private static synchronized void log(String line) {
        Log.i(TAG, line);
        Context context = AssistUtils.getContext();
        if (context == null) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/log/log.txt");
        file.getParentFile().mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((time + " " + line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
        }
    }

    /** The main window of the loaded script, built by UIMgr from its UI XML; null before a load. */
    public static View getUIContentView() {
        String ui;
        String path;
        synchronized (sRunLock) {
            ui = sScriptUi;
            path = sScriptPath;
        }
        if (ui == null) {
            return null;
        }
        return UIMgr.getInstance().getUIContent(null, ui, path);
    }

    /** A script window built from (config folder, UI XML text, rc pack path). */
    public static WindowUI getUIContentView(String cfgpath, String ui, String rc) {
        return (WindowUI) UIMgr.getInstance().getUIContent(cfgpath, ui, rc);
    }

    /** Runs the loaded script: blocks until stop(). */
    public static void start(boolean flag) {
        log("start " + flag + " " + sScriptPath);
        synchronized (sRunLock) {
            long stops = sStopCount;
            sRunning++;
            sPaused = false;
            try {
                while (sStopCount == stops && !sStopPending) {
                    sRunLock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                sStopPending = false;
                sRunning--;
                sPaused = false;
            }
        }
        log("stopped");
    }

    /** Ends the running script, or the next one to start when none runs. */
    public static void stop() {
        synchronized (sRunLock) {
            if (sRunning == 0) {
                sStopPending = true;
                log("stop: kept for the next start");
                return;
            }
            sStopCount++;
            sRunLock.notifyAll();
        }
        log("stop");
    }

    /** 1 when a running script is now paused, 0 when nothing runs. */
    public static int pause() {
        synchronized (sRunLock) {
            if (sRunning == 0) {
                return 0;
            }
            sPaused = true;
        }
        log("pause");
        return 1;
    }

    /** 1 when a pause was cleared, 0 otherwise. */
    public static int resume() {
        synchronized (sRunLock) {
            if (!sPaused) {
                return 0;
            }
            sPaused = false;
        }
        log("resume");
        return 1;
    }

    /** Shows or hides the app's floating log console. */
    public static void showConsole(boolean show) {
        if (show) {
            LogManager.getInstance().showLogView(true);
        } else {
            LogManager.getInstance().hideLogView();
        }
    }

    /** Tries a TCP connection to the remote debug service; true when it connected. */
    public static boolean connectService(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            Log.i(TAG, "connectService " + host + ":" + port + " connected");
            return true;
        } catch (Exception e) {
            Log.i(TAG, "connectService " + host + ":" + port + " failed: " + e);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /** Starts the system installer for the apk file. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isX86() {
        String arch = System.getProperty("os.arch", "").toLowerCase();
        return arch.contains("86") || arch.contains("amd64");
    }

    public static void querySuperPermission() {
    }

    public static void installPlugin() {
    }

    public static String Ioctl(int cmd, String a, String b) {
        return "";
    }

    public static void notifyCall(String key, String payload, int code) {
        sLastNotify = key + " " + payload + " " + code;
        log("notifyCall " + sLastNotify);
    }

    public static void notfiyEvent(int callbackId, int type, String json) {
        sLastNotify = callbackId + " " + type + " " + json;
        log("notfiyEvent " + sLastNotify);
    }

    public static void onUserEvent(int event) {
        sUserEvent = event;
        log("onUserEvent " + event);
    }

    public static void setRotate(int rotation) {
        sRotation = rotation;
        Log.i(TAG, "setRotate " + rotation);
    }

    public static void notifyDbgStop() {
        Log.i(TAG, "notifyDbgStop " + sDbgPath);
    }

    public static void setPosEvent(MotionListener listener) {
        sPosEvent = listener;
        Log.i(TAG, "setPosEvent " + listener);
    }

    public static void setKeyEvent(IntCallback callback) {
        sKeyEvent = callback;
        Log.i(TAG, "setKeyEvent " + callback);
    }

    public static void setAppEvent(UiReadyCallback callback) {
        sAppEvent = callback;
        Log.i(TAG, "setAppEvent " + callback);
    }

    public static void setDbgEvent(ScriptCallback callback) {
        sDbgEvent = callback;
        Log.i(TAG, "setDbgEvent " + callback);
    }

    public static void setDbgPath(String path) {
        sDbgPath = path;
        Log.i(TAG, "setDbgPath " + path);
    }
}
