package com.nx;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.nx.assist.lua.LuaEngine;
import com.nx.main.activity.MainActivity;
import com.nx.main.activity.SplashActivity;
import com.nx.main.floating.listener.FloatingBubbleView;
import com.nx.main.libarary.menu.FloatMenu;
import com.nx.main.service.FloatMenuTest;
import com.nx.main.service.Frames;
import com.nx.main.service.MainService;
import com.xingchenguoji102622048.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app under Robolectric as Android would from its LAUNCHER
 * intent, prints each screen's visible text and writes a PNG of each screen to target/screens/,
 * the last one (menu.png) of the floating menu opened while the script runs.
 * Surefire leaves it out of the test run; `mvn -B -ntp test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grants a user gives when asked: the manifest's permissions and drawing over other apps.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity", launch);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // Up to 600 rounds of 100 ms looper time, 60 s in all, until the splash starts an
        // activity. The real sleep lets background threads progress.
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
            // After 16 rounds, 1.6 s of looper time, the splash is captured midway.
            if (i == 15) screen("splash", splash);
        }
        screen("splash-end", splash);
        assertNotNull("the splash started no activity", next);
        System.out.println("[start] splash started " + next.getComponent());

        // Android runs the service that MainActivity starts and binds; Robolectric only records
        // both, so the host's part is done here: the service runs and its binder answers the bind.
        Intent serviceIntent = new Intent(app, MainService.class);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, serviceIntent).create();
        // Registered before MainActivity is built, so its bindService receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainService.class), service.get().onBind(serviceIntent));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("[start] main screen started service " + (started == null ? null : started.getComponent()));
        // Falls back to the plain intent when MainActivity started no service, so onStartCommand
        // always runs, with startId 1.
        service.withIntent(started == null ? serviceIntent : started).startCommand(0, 1);
        // 100 rounds of 100 ms, 10 s of looper time, for the main screen to settle.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        screen("main", main);

        // The user taps OK: the script runs and its floating menu shows; a tap on the bubble opens
        // the menu. The engine's own screen capture (LuaEngine.snapShot) shows it over the screen.
        main.findViewById(R.id.btnok).performClick();
        // 10000 is the time limit passed to Frames.until for the bubble window to appear.
        Frames.until(() -> FloatMenuTest.window(FloatingBubbleView.class) != null, 10000);
        View bubble = FloatMenuTest.window(FloatingBubbleView.class);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // A down and an up 50 ms apart at one point, 5 px inside the bubble's window position,
        // read as a tap.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, lp.x + 5, lp.y + 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, lp.x + 5, lp.y + 5, 0));
        Frames.until(() -> FloatMenuTest.window(FloatMenu.class) != null, 5000);
        Frames.run(1000);
        DisplayMetrics size = app.getResources().getDisplayMetrics();
        // Full display in pixels: w360dp-h640dp at xxhdpi (3x) gives 1080x1920.
        write("menu", LuaEngine.snapShot(0, 0, size.widthPixels, size.heightPixels));
        service.get().stopScript();
        Frames.run(1000);
    }

    private static void screen(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        visibleText(decor, text);
        System.out.println("[screen " + name + "] " + activity.getClass().getSimpleName() + ":" + text);
        // A decor not yet laid out has zero size, and createBitmap would throw, so only its text
        // is printed.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            write(name, bitmap);
        }
    }

    private static void write(String name, Bitmap bitmap) throws Exception {
        // A relative path, so it lands under the working directory Maven runs in.
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen " + name + "] " + png.getAbsolutePath());
    }

    private static void visibleText(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Newlines become spaces, so each text stays on one output line.
            if (t != null && t.length() > 0) out.append("\n  ").append(t.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleText(group.getChildAt(i), out);
        }
    }
}
