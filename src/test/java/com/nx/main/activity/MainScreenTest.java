package com.nx.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nx.assist.AssistUtils;
import com.nx.assist.ui.WindowUI;
import com.nx.main.Loop;
import com.nx.main.service.MainService;
import com.nx.main.utils.AppInitializer;
import com.xingchenguoji102622048.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen with MainService, retry, and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears static handlers and context left by earlier tests.
        AppInitializer.context = null;
        AppInitializer.setMainHandler(null);
        AppInitializer.setHandler(null);
        // Started here because the activity is built directly, without the splash.
        AssistUtils.startAssist(app); // the splash's first step
    }

    /** Android runs the service the screen binds; Robolectric only records the bind. */
    private ServiceController<MainService> serviceForBind() {
        Intent intent = new Intent(app, MainService.class);
        // Created but not started; each test starts it when it needs to.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, intent).create();
        // Registers the service's binder so the activity's bindService receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainService.class), service.get().onBind(intent));
        return service;
    }

    @Test
    public void showsTheScriptWindowAndItsOkStartsTheScript() {
        ServiceController<MainService> service = serviceForBind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.waitPanel.getVisibility());
        assertEquals(View.GONE, main.retryButton.getVisibility());
        // The screen starts MainService as well as binding it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());

        service.withIntent(started).startCommand(0, 1);
        ViewGroup content = main.findViewById(R.id.content);
        // The script window reaches the content view asynchronously.
        assertTrue(Loop.until(() -> content.getChildCount() > 0, 20000));
        WindowUI window = (WindowUI) content.getChildAt(0);
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        // The header follows the window's title-bar flag.
        assertEquals(window.isShowTitleBar() ? View.VISIBLE : View.GONE, main.findViewById(R.id.header).getVisibility());
        assertEquals(window.getTitle(), ((TextView) main.findViewById(R.id.text)).getText().toString());

        View ok = window.findViewById(R.id.btnok);
        try {
            // The script thread may still be setting up its looper; OK is refused until then.
            assertTrue(Loop.until(() -> {
                if (service.get().getLaunchState() == 0) {
                    ok.performClick();
                }
                return service.get().getLaunchState() == 1;
            }, 10000));
        } finally {
            // Stops the script in every case so its thread does not run into the next test.
            service.get().stopScript();
            Loop.until(() -> service.get().getLaunchState() == 0, 10000);
        }
    }

    @Test
    public void failedLoadShowsRetryAndRetryAsksTheServiceAgain() {
        List<Integer> toService = new ArrayList<>();
        // Records the what of each message sent to the service side instead of delivering it.
        AppInitializer.setMainHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toService.add(msg.what);
            }
        });
        serviceForBind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After message 256, the retry button must show and the wait panel hide.
        AppInitializer.getMainHandler().obtainMessage(256).sendToTarget();
        // The result is ignored; the asserts below report a timeout more clearly.
        Loop.until(() -> main.retryButton.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.VISIBLE, main.retryButton.getVisibility());
        assertEquals(View.GONE, main.waitPanel.getVisibility());

        main.retryButton.performClick();
        // Retry must send 257 to the service side and put the wait panel back.
        assertTrue(Loop.until(() -> toService.contains(257), 2000));
        assertEquals(View.GONE, main.retryButton.getVisibility());
        assertEquals(View.VISIBLE, main.waitPanel.getVisibility());
    }

    @Test
    public void backAsksAndYesStopsTheServiceAndCloses() {
        AppInitializer.setMainHandler(new Handler(Looper.getMainLooper()));
        serviceForBind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // True means back was consumed: a dialog asks instead of closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗", ((TextView) ask.findViewById(R.id.dialog_text)).getText().toString());
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(main.isFinishing());
        // Cancelling leaves the service running.
        assertTrue(AppInitializer.isServiceRunning());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(main.isFinishing());
        assertFalse(AppInitializer.isServiceRunning());
        // YES stops MainService through the application, which records the stop.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(MainService.class.getName(), stopped.getComponent().getClassName());
    }
}
