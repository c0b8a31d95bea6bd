package com.nx.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.nx.main.Loop;
import com.nx.main.utils.AppInitializer;
import com.xingchenguoji102622048.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

/** From the LAUNCHER intent through the checks to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a single test in the same JVM, so the initializer is cleared
        // before every launch.
        AppInitializer.context = null;
        AppInitializer.setMainHandler(null);
        // Overlay permission is on by default; only the overlay test turns it off before
        // launching.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private ActivityController<SplashActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest declares no launcher activity for the package.
        assertNotNull(launch);
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    private static boolean logHas(SplashActivity splash, String text) {
        return splash.logView != null && splash.logView.getText().toString().contains(text);
    }

    private Dialog waitForDialog(String text) {
        // A showing dialog is awaited for up to 10 s, and its text must then match exactly.
        assertTrue(Loop.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        return dialog;
    }

    /** The user refuses the storage permissions the splash asks for. */
    private static void refuseStorage(SplashActivity splash) {
        // The request is made after startup work, so it is awaited rather than read at once.
        assertTrue(Loop.until(() -> shadowOf(splash).getLastRequestedPermission() != null, 10000));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The two results line up with the two STORAGE permissions the splash asks for.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void launcherIntentEndsOnMainActivity() {
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity splash = launch().get();
        // Startup runs off the main thread, so the hand-off to MainActivity is awaited for up to
        // 20 s.
        assertTrue(Loop.until(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(logHas(splash, "常规权限检测通过"));
        assertTrue(logHas(splash, "环境初始化完成开始启动"));
        assertTrue(AppInitializer.isInitialized());
    }

    @Test
    public void aNodeServiceConflictIsShownBeforeStartupGoesOn() {
        shadowOf(app).grantPermissions(STORAGE);
        // With INTERNET denied, startup must log the node-service conflict and still reach its
        // last log line.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        SplashActivity splash = launch().get();
        assertTrue(Loop.until(() -> logHas(splash, "环境初始化完成开始启动"), 20000));
        assertTrue(logHas(splash, "启动节点服务冲突,节点功能将失效"));
    }

    /** The main screen is started once, and no second pass starts it again after the 500 ms poll. */
    private void assertOneMainStart() {
        // A one-element array so the lambda can count. Each call drains every queued started
        // activity, so every MainActivity start since the last call is counted.
        int[] mainStarts = {0};
        BooleanSupplier started = () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    mainStarts[0]++;
                }
            }
            return mainStarts[0] > 0;
        };
        assertTrue(Loop.until(started, 20000));
        // Always false, so draining runs the full 3 s, well past the 500 ms poll; a second start
        // in that time makes the count 2.
        Loop.until(() -> {
            started.getAsBoolean();
            return false;
        }, 3000);
        assertEquals(1, mainStarts[0]);
    }

    @Test
    public void permissionGrantedAtThePromptStartsTheMainScreenOnce() {
        SplashActivity splash = launch().get();
        assertTrue(Loop.until(() -> shadowOf(splash).getLastRequestedPermission() != null, 10000));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Granted in the shadow before the callback, so later permission checks agree with the
        // reported result.
        shadowOf(app).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertOneMainStart();
    }

    @Test
    public void refusedPermissionAsksAndNoClosesTheApp() {
        SplashActivity splash = launch().get();
        refuseStorage(splash);
        Dialog dialog = waitForDialog("获取权限失败，手动授权吗");
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(splash.isFinishing());
        // A refusal must not let startup pass the permission check.
        assertFalse(logHas(splash, "常规权限检测通过"));
    }

    @Test
    public void refusedPermissionYesOpensSettingsAndGoesOnOnceGranted() {
        ActivityController<SplashActivity> controller = launch();
        SplashActivity splash = controller.get();
        refuseStorage(splash);
        waitForDialog("获取权限失败，手动授权吗").findViewById(R.id.dialog_sure).performClick();
        // The YES click starts the settings page at once, so no wait is needed.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + app.getPackageName(), page.getDataString());

        // Pause, grant, resume stands for the user granting in settings and coming back; the check
        // must run again on resume.
        controller.pause();
        shadowOf(app).grantPermissions(STORAGE);
        controller.resume();
        assertTrue(Loop.until(() -> logHas(splash, "常规权限检测通过"), 10000));
        assertOneMainStart();
    }

    @Test
    public void missingOverlayPermissionIsRequestedAndCheckedAgainOnResume() {
        // Set before launch so the overlay guide is the first dialog shown.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<SplashActivity> controller = launch();
        SplashActivity splash = controller.get();
        Dialog guide = waitForDialog("运行需要悬浮窗权限，是否前往开启？");
        guide.findViewById(R.id.dialog_sure).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
        // While the overlay permission is missing, startup has not passed the permission check.
        assertFalse(logHas(splash, "常规权限检测通过"));

        controller.pause();
        ShadowSettings.setCanDrawOverlays(true);
        controller.resume();
        assertTrue(Loop.until(() -> logHas(splash, "常规权限检测通过"), 10000));
    }
}
