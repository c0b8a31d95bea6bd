package com.nx.main.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nx.assist.AssistNative;
import com.nx.assist.AssistUtils;
import com.nx.assist.IntCallback;
import com.nx.assist.MotionListener;
import com.nx.assist.ScriptCallback;
import com.nx.assist.UIMgr;
import com.nx.assist.UiReadyCallback;
import com.nx.main.activity.MainActivity;
import com.nx.main.floating.FloatMenuController;
import com.nx.main.floating.listener.BubbleConfig;
import com.nx.main.libarary.menu.FloatMenuSize;
import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.FloatingWindow;
import com.nx.main.utils.Md5Utils2;
import com.nx.main.utils.MessageBox;
import com.nx.main.utils.PrefsHelper;
import com.nx.main.utils.UpdateChecker;
import com.nx.sdk.PluginAppProxy;
import com.nx.sdk.PluginLoader;
import com.nx.sdk.ProxyPluginContext;
import com.xingchenguoji102622048.R;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

/**
 * Foreground service that hosts the script engine: it owns the overlay menu, the worker looper the
 * script runs on, and the native callbacks for position, key and app events. All UI changes are
 * posted to mainHandler.
 */
public class MainService extends Service implements ScriptStatus, Runnable , MotionListener, IntCallback, UiReadyCallback {

    /**
     * Every field starts out empty or false. The handlers, the window manager and the menu views
     * exist only after initScript has run.
     */
    public MainService() {
        scriptThread = null;
        listener = null;
        contentView = null;
        mainHandler = null;
        workerHandler = null;
        stopThread = null;
        scriptRunning = false;
        runEnded = new Semaphore(0);
        msgHandler = null;
        scriptPath = "";
        messageBox = null;
        floatingWindow = null;
        relativeX = 0.0f;
        relativeY = 0.0f;
        restart = false;
        initDone = false;
        showLauncher = false;
        menuController = null;
        paused = false;
        windowManager = null;
        menuIcon = null;
        uiLoaded = false;
        touchListener = new FloatDragListener(this);
        mCallback = new ScriptLoadCallback(this);
        mLock = null;
    }

    Thread scriptThread;
    OnLoadListener listener;
    View contentView;
    Handler mainHandler;
    Handler workerHandler;
    Thread stopThread;
    /**
     * True from the moment a run is queued in startScript until StopScriptRunnable clears it.
     * startScript and getLaunchState read it under the service lock.
     */
    boolean scriptRunning;
    /**
     * Created with zero permits. ScriptRunner releases it when a run ends; StopTask waits for it.
     */
    Semaphore runEnded;
    Handler msgHandler;
    private String scriptPath;
    MessageBox messageBox;
    FloatingWindow floatingWindow;
    /**
     * relativeX and relativeY are the menu position as fractions of the screen, 0 to 1. They are
     * reapplied after rotation.
     */
    private float relativeX;
    private float relativeY;
    boolean restart;
    private boolean initDone;
    private boolean showLauncher;
    FloatMenuController menuController;
    private boolean paused;
    WindowManager windowManager;
    ImageView menuIcon;
    WindowManager.LayoutParams layoutParams;
    boolean uiLoaded;

    private View.OnTouchListener touchListener;
    private ScriptCallback mCallback;
    private KeyguardManager.KeyguardLock mLock;


    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * The rotation is passed to the native side before the menu is repositioned. A failure there
     * is ignored, so the menu still moves.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            AssistNative.setRotate(windowManager.getDefaultDisplay().getRotation());
        } catch (Exception e) {
        }
        // The menu is redrawn only if it is already visible. The icon menu keeps its saved
        // position (save is true); the float menu is only re-shown.
        if (!AppInitializer.isMenuEnabled(this)) {
            return;
        }
        if (!AppInitializer.isFloatMenuMode(MainService.this)) {
            if (MainService.this.menuIcon != null && MainService.this.isMenuVisible()) {
                MainService.this.showFloatMenu(true, true, MainService.this.relativeX, MainService.this.relativeY);
            }
        } else if (MainService.this.menuController != null && MainService.this.isMenuVisible()) {
            MainService.this.showFloatMenu(true, false, MainService.this.relativeX, MainService.this.relativeY);
        }
    }

    /**
     * The keyguard is disabled once per service instance. Any failure is only logged, so the
     * service still starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ProxyPluginContext.setService(this);
        String scriptPath = getFilesDir().getAbsolutePath() + "/script.lr";
        try {
            KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            mLock = keyguard.newKeyguardLock(MainService.class.toString());
            mLock.disableKeyguard();
            Log.i("NX","==ok===");
        } catch (Exception e) {
            Log.i("NX","error:"+e.toString());
        }
        // Deleting the cached script makes loadScript extract a fresh copy from the assets on the
        // next load.
        if (AppInitializer.shouldResetScript(this)) {
            try {
                new File(scriptPath).delete();
            } catch (Exception e) {
            }
        }

    }

    /**
     * stopScript asks the running script to stop before the whole process exits. System.exit
     * also ends the worker looper thread.
     */
    @Override
    public void onDestroy() {
        stopScript();
        super.onDestroy();
        System.exit(0);
    }

    /**
     * Every start command posts the foreground notification again, but initialisation runs only
     * once, guarded by initDone.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String str = null;
        if (intent != null) {
            str = intent.getStringExtra("action");
        } else {
            str = null;
        }
        showNotification(MainService.this, 
            (int) (System.currentTimeMillis() / 1000),
             R.mipmap.ic_launcher,
              getResources().getString(R.string.app_name),
               getResources().getString(R.string.app_name),
                MainActivity.class);
        if (AppInitializer.isServiceEnabled(this) && !initDone) {
            initDone = true;
            initScript();
        }

        Log.i("NX", "mShowLuncher:" + showLauncher+";"+AppInitializer.isAutoShowMenu()+";"+AppInitializer.getStartMode());
        // The launcher menu auto-shows once per service, at the right edge and mid-height (1.0,
        // 0.5).
        if (!showLauncher && AppInitializer.isAutoShowMenu() && AppInitializer.getStartMode() == 1) {
            showLauncher = true;
            showFloatMenu(true, true, 1.0f, 0.5f);
        }
        // The action extra is "start" or "stop". Both runnables keep retrying on the main thread
        // until the worker handler exists.
        if (!TextUtils.isEmpty(str) && AppInitializer.isServiceEnabled(this)) {
            if (str.compareTo("start") == 0) {
                mainHandler.post(new StartWhenReadyRunnable(this));
            } else if (str.compareTo("stop") == 0) {
                mainHandler.post(new StopWhenReadyRunnable(this));
            }
        }
        return START_STICKY;
    }

    /**
     * Body of scriptThread. If the script loads, this thread becomes the worker looper that all
     * script tasks are posted to. If loading fails, the thread ends and workerHandler stays null.
     */
    @Override
    public void run() {
        Log.i("NX", "load===========");
        if (loadScript()) {
            Looper.prepare();
            workerHandler = new Handler();
            if (AppInitializer.isRootEnabled(MainService.this)) {
                workerHandler.post(new RootCheckTask(this));
            }
            Looper.loop();
        }
    }

    /**
     * Only one menu style is built: a bubble float menu in float-menu mode, otherwise a single
     * draggable icon added to the window manager.
     */
    private void initOverlay() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (AppInitializer.isMenuEnabled(this)) {
            if (AppInitializer.isFloatMenuMode(this)) {
                // Sizes are in dp scaled by density. At density 3, the bubble is 105 px and the
                // menu span is 540 px.
                int size = (int) (AppInitializer.getDensity() * 35.0f);
                int menuSpan = (int) (AppInitializer.getDensity() * 180.0f);
                BubbleConfig cfg = new BubbleConfig(size, R.mipmap.ic_launcher, BubbleConfig.Location.RIGHT_CENTER);
                FloatMenuSize menu = new FloatMenuSize(menuSpan, size);
                menuController = new FloatMenuController(this, cfg, menu);
                initMenu();
                return;
            }
            menuIcon = new ImageView(this);
            menuIcon.setOnTouchListener(touchListener);
            menuIcon.setBackgroundResource(R.mipmap.start_menu);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.alpha = 1.0f;
            menuIcon.setScaleX(0.9f);
            menuIcon.setScaleY(0.9f);
            layoutParams.width = (int) (38.0f * AppInitializer.getDensity());
            layoutParams.height = (int) (40.192307f * AppInitializer.getDensity());
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Overlay windows must use a type that depends on the platform version: 2038 from API
            // 26 on, 2002 below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
              
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The icon starts at the right edge, halfway down, matching relativeX = 1 and
            // relativeY = 0.5.
            layoutParams.x = metrics.widthPixels;
            layoutParams.y = (int) (metrics.heightPixels * 0.5d);
            relativeX = 1.0f;
            relativeY = 0.5f;
        }
    }

    /**
     * Menu slots 2 and 3 hold the start/stop and pause icons, in the order set by initMenu.
     */
    final void resumeWithPlayIcon() {
        if (AppInitializer.isFloatMenuMode(this)) {
            paused = false;
            AssistNative.resume();
            if (AppInitializer.isMenuEnabled(this)) {
                menuController.setItemIcon(2, R.mipmap.ic_play);
                menuController.setItemIcon(3, R.mipmap.ic_pause_noral);
                menuController.setBubbleBackground(R.drawable.circle_green);
                return;
            }
            return;
        }
        if (AppInitializer.isMenuEnabled(this)) {
            menuIcon.setBackgroundResource(R.mipmap.start_menu);
        }
    }

    /**
     * Stops a running script at most once at a time. It does nothing if no script is loaded or a
     * stop thread is already in flight. It always returns 0.
     */
    private synchronized int stopScript(boolean restart) {
        if (this.scriptRunning && this.stopThread == null) {
            this.restart = restart;
            this.stopThread = new Thread(new StopTask(this, restart));
            this.stopThread.start();
        }
        return 0;
    }

    final void resumeWithStopIcon() {
        if (AppInitializer.isFloatMenuMode(this)) {
            paused = false;
            AssistNative.resume();
            if (AppInitializer.isMenuEnabled(this)) {
                menuController.setItemIcon(2, R.mipmap.ic_stop);
                menuController.setItemIcon(3, R.mipmap.ic_pause_noral);
                menuController.setBubbleBackground(R.drawable.circle_blue);
                return;
            }
            return;
        }
        if (AppInitializer.isMenuEnabled(this)) {
            menuIcon.setBackgroundResource(R.mipmap.stop_menu);
        }
    }

    /**
     * The order items are added sets their slot index. setItemIcon relies on play/stop being
     * slot 2 and pause being slot 3.
     */
    private void initMenu() {
        UserEventMenuItem user = new UserEventMenuItem(this, R.mipmap.ic_user);
        StartStopMenuItem start = new StartStopMenuItem(this, R.mipmap.ic_play);
        SettingsMenuItem setting = new SettingsMenuItem(this, R.mipmap.ic_settings);
        ExitMenuItem exit = new ExitMenuItem(this, R.mipmap.ic_close);
        ConsoleMenuItem log = new ConsoleMenuItem(this, R.mipmap.ic_log);
        PauseMenuItem pause = new PauseMenuItem(this, R.mipmap.ic_pause_noral);
        FloatMenuController controller = this.menuController;
        controller.addMenuItem(user);
        controller.addMenuItem(setting);
        controller.addMenuItem(start);
        controller.addMenuItem(pause);
        controller.addMenuItem(log);
        controller.addMenuItem(exit);
        controller.refresh();
        this.menuController.setOnExpandListener(new EmptyExpandListener(this));
        this.menuController.setOnHideListener(new FloatStateCallback(this));
    }

    private void updatePauseIcon() {
        if (!AppInitializer.isFloatMenuMode(this) || !AppInitializer.isMenuEnabled(this)) {
            return;
        }
        menuController.setItemIcon(3, R.mipmap.ic_pause);
    }

    /**
     * The order matters. The handlers and native callbacks are registered before initOverlay, and
     * checkUpdate starts loading the script, which may then call back on mainHandler.
     */
    private void initScript() {
        Log.i("NX", "runState:" + AppInitializer.isRootEnabled(this));
        UIMgr.getInstance().init(this);
        floatingWindow = new FloatingWindow(this);
        messageBox = new MessageBox(this, new ExitConfirmCallback(this));
        msgHandler = new MainHandler(this);
        AppInitializer.setMainHandler(msgHandler);
        AssistNative.setPosEvent(this);
        AssistNative.setKeyEvent(this);
        AssistNative.setAppEvent(this);
        // The native debug path must point to an existing directory.
        if (!getFilesDir().exists()) {
            getFilesDir().mkdir();
        }
        AssistNative.setDbgEvent(mCallback);
        AssistNative.setDbgPath(getFilesDir().getAbsolutePath());
        mainHandler = new UiHandler(this);
        initOverlay();
        checkUpdate();
        // The heartbeat reschedules itself every 5 s for the life of the service.
        mainHandler.postDelayed(new HeartbeatRunnable(this), 5000);
        if (!AssistUtils.isLibReady()) {
            mainHandler.post(new ReadyPoller(this));
        }
    }

    /**
     * Called from loadScript on the worker thread. The view is captured here, but the listener is
     * notified only on the main thread.
     */
    @Override
    public void onUiReady() {
        try {
            contentView = AssistNative.getUIContentView();
            mainHandler.post(new OnLoadRunnable(this));
        } catch (Exception e) {
        }
    }

    /**
     * With no update URL, the bundled script is loaded directly. Otherwise the cached script is
     * deleted first, so that the update callback loads a fresh one.
     */
    public void checkUpdate() {
        try {
            scriptPath = getFilesDir().getAbsolutePath() + "/script.lr";
            String apkUrl = getResources().getString(R.string.apk_update_url);
            if (TextUtils.isEmpty(apkUrl)) {
                scriptThread = new Thread(this);
                scriptThread.start();
                return;
            }
            File file = new File(scriptPath);
            if (file.exists()) {
                file.delete();
            }
            UpdateChecker.getInstance().checkUpdate(apkUrl, new ThreadStartCallback(this), this, scriptPath);
        } catch (Exception e) {
        }
    }

    /**
     * It reports true when the menu is disabled, so callers treat "no menu" as already shown.
     */
    public boolean isMenuVisible() {
        if (!AppInitializer.isMenuEnabled(this)) {
            return true;
        }
        if (AppInitializer.isFloatMenuMode(this)) {
            return menuController.isVisible();
        }
        return menuIcon.getParent() != null;
    }

  
    /**
     * Loads the script file, trying at most twice. It returns true only when the native load
     * returns 0. The plugin proxy, if present, is told before the load and after the outcome.
     */
    @Override
    public boolean loadScript() {
        PluginAppProxy pluginProxy = PluginLoader.getInstance().getPluginAppProxy();
        if (pluginProxy != null) {
            pluginProxy.beforeScriptLoad(scriptPath);
        }
        // two attempts: a script that fails to load is deleted and extracted again from the assets
        for (int i = 0; i < 2; ++i) {
            try {
                File file = new File(scriptPath);
                if (!file.exists()) {
                    InputStream inputStream = getAssets().open("script.lr");
                    AppInitializer.writeAssetFile(scriptPath, inputStream);
                }
                // The key passed to load is the md5 hex of the fixed text "script".
                if (AssistNative.load(Md5Utils2.md5Hex("script"), scriptPath) == 0) {
                    onUiReady();
                    if (pluginProxy != null) {
                        pluginProxy.afterScriptLoaded(scriptPath, true);
                    }
                    return true;
                } else {
                    file.delete();
                    Log.i("NX", "load error:" + scriptPath);
                }
            } catch (Exception th) {
                break;
            }
        }
        if (pluginProxy != null) {
            pluginProxy.afterScriptLoaded(scriptPath, false);
        }
        return false;
    }

    /**
     * Returns 0 when idle, 1 when running, 2 when running but paused.
     */
    @Override
    public synchronized int getLaunchState() {
        if (scriptRunning) {
            if (paused) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Both menu modes toggle in the same way: start when idle, otherwise stop.
     */
    public boolean toggleScript(boolean onOff) {
        if (AppInitializer.isFloatMenuMode(this)) {
            if (!scriptRunning) {
                startScript();
            } else {
                stopScript();
            }
            return true;
        }
        if (!scriptRunning) {
            startScript();
        } else {
            stopScript();
        }
        return true;
    }

    /**
     * Toggles pause. If the script is idle, already paused, or the native pause does not return 1,
     * it resumes and restores the normal pause icon instead. It always returns 0.
     */
    @Override
    public synchronized int togglePause() {
        if (!scriptRunning || paused || AssistNative.pause() != 1) {
            paused = false;
            AssistNative.resume();
            if (AppInitializer.isFloatMenuMode(this) && AppInitializer.isMenuEnabled(this)) {
                menuController.setItemIcon(3, R.mipmap.ic_pause_noral);
            }
            return 0;
        }
        paused = true;
        updatePauseIcon();
        return 0;
    }

    @Override
    public boolean isScriptLoaded() {
        return uiLoaded;
    }

    /**
     * The screen turning on stops the script. Otherwise a refresh is queued. Both do nothing until
     * the worker looper exists.
     */
    @Override
    public void onScreenChanged(boolean on) {
        if (on && workerHandler != null) {
            stopScript(true);
        } else if (workerHandler != null) {
            workerHandler.post(new StopScriptTask(this));
        }
    }

    @Override
    public int stopScript() {
        return stopScript(false);
    }

    /**
     * workerHandler is null until the script has loaded on scriptThread, so early starts are
     * refused with a toast. scriptRunning is set before the run begins, which keeps a second tap
     * from queueing another run.
     */
    @Override
    public synchronized int startScript() {
        if (workerHandler == null) {
            AppInitializer.showToast("脚本还在加载中，请稍等");
            return 0;
        }
        if (!scriptRunning) {
            resumeWithPlayIcon();
            workerHandler.post(new ScriptRunner(this));
            scriptRunning = true;
        }
        return 0;
    }

    /**
     * Replacing an existing listener with a different one also removes the current view. Setting
     * the same listener, or the first one, just stores it.
     */
    @Override
    public void setLoadListener(OnLoadListener listener) {
        if (this.listener != null && this.listener != listener) {
            this.listener = listener;
            mainHandler.post(new ViewRemoveTask(this));
            return;
        }
        this.listener = listener;
    }

    @Override
    public void onZoom(float ratio, int limit) {
        mainHandler.post(new ShowMenuAtEdgeTask(this, ratio));
    }

    @Override
    public void onScroll(float position, float amount) {
        mainHandler.post(new PositionRunnable(this, position, amount));
    }

    @Override
    public void onEnabledChanged(boolean visible) {
        mainHandler.post(new ToggleRunnable(this, visible));
    }

    /**
     * Only result code 115 is acted on, and only while the volume-key switch preference is on
     * (default true).
     */
    @Override
    public void onResult(int code) {
        if (!PrefsHelper.getBoolean(this, "key_volswitch_script", true)) {
            return;
        }
        if (code == 115) {
            mainHandler.post(new ToggleScriptTask(this));
        }
    }

    /**
     * startForeground needs a channel from API 26 on. The channel id and name are both the package
     * name. Any failure is swallowed, so the service keeps running without a notification.
     */
    private void showNotification(Context context, int id, int resId, String title, String content ,Class<?> cls) {
        try {
            Intent intent;
            String channel = context.getPackageName();
            String channelName = context.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_HIGH);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            }

            intent = new Intent(this,MainActivity.class);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Notification.Builder notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, channel) : new Notification.Builder(this);
            notification.setContentTitle(title);
            notification.setContentText(content);
            notification.setWhen(System.currentTimeMillis());
            notification.setSmallIcon(R.mipmap.ic_launcher);
            notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            notification.setContentIntent(contentIntent);
            // The foreground notification always uses id 1, so the id parameter is not used here.
            startForeground(1, notification.build());
        } catch (Exception th) {
        }
    }

    /**
     * Clamps the position to [0,1]; a negative x falls back to the right edge (1.0). When save is
     * true, the icon menu stores the position and converts it to pixels. For example, 0.5 on a
     * 1080 px width gives x = 540.
     */
    public void showFloatMenu(boolean show, boolean save, float relx, float rely) {
        if (!AppInitializer.isMenuEnabled(MainService.this)) {
            return;
        }
        boolean state = AppInitializer.isFloatMenuMode(this);
        try {
            if (state) {
                if (relx < 0.0f) {
                    relx = 1.0f;
                }
                if (rely < 0.0f) {
                    rely = 0.0f;
                }
                if (relx > 1.0f) {
                    relx = 1.0f;
                }
                if (rely > 1.0f) {
                    rely = 1.0f;
                }
                if (show) {
                    menuController.showAt(save, relx, rely);
                } else {
                    menuController.hide();
                }
            } else {
                if (relx < 0.0f) {
                    relx = 1.0f;
                }
                if (rely < 0.0f) {
                    rely = 0.0f;
                }
                if (relx > 1.0f) {
                    relx = 1.0f;
                }
                if (rely > 1.0f) {
                    rely = 1.0f;
                }
                if (show) {
                    if (menuIcon.getParent() == null) {
                        windowManager.addView(menuIcon, layoutParams);
                    }
                    DisplayMetrics metrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                    if(save){
                    relativeX = relx;
                    relativeY = rely;
                    layoutParams.x = (int) (((float) metrics.widthPixels) * relx);
                    layoutParams.y = (int) (((float) metrics.heightPixels) * rely);
                    }
                    windowManager.updateViewLayout(menuIcon, layoutParams);
                } else if (menuIcon.getParent() != null) {
                    windowManager.removeView(menuIcon);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Lets a bound client get the service as a ScriptStatus.
     */
    public class LocalBinder extends Binder {
        public ScriptStatus getService() {
            return MainService.this;
        }
    }
}
