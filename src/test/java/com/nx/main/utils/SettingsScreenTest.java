package com.nx.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nx.assist.AssistUtils;
import com.nx.main.Loop;
import com.nx.main.activity.SettingActivity;
import com.xingchenguoji102622048.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The settings screen (activity and float-menu overlay) and its log viewer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Application app;
    private Activity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared, and the node service stopped, so each test starts with the node switch off.
        AppInitializer.context = null;
        AssistUtils.stopNodeService(app);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 MiB total. The memory line shows totalMem / 1024 / 1024, giving "2048(M)".
        memory.totalMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Built after the memory info is set, since the screen reads it during setup.
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceAndAppFacts() {
        assertEquals("当前系统型号: " + Build.MODEL, text(R.id.tv_xinghao));
        assertEquals("当前系统版本: " + Build.VERSION.RELEASE, text(R.id.tv_sysver));
        assertEquals("当前apk版本号:1", text(R.id.tv_apkver));
        assertEquals("系统总共内存: 2048(M)", text(R.id.tv_memory));
        assertTrue(text(R.id.tv_dpi), text(R.id.tv_dpi).matches("当前分辨率: [1-9]\\d*X[1-9]\\d*:[1-9]\\d*\\(DPI\\)"));
        assertTrue(text(R.id.tv_virkey).matches("虚拟按键: [有无]"));
        assertEquals("1.0", text(R.id.engineVer));
    }

    @Test
    public void switchesPersistAndAutorunFollowsTheDefault() {
        CompoundButton vibrate = screen.findViewById(R.id.switch_vibrate);
        CompoundButton sound = screen.findViewById(R.id.switch_sound);
        CompoundButton autorun = screen.findViewById(R.id.switch_autostart);
        assertTrue(vibrate.isChecked());
        assertTrue(sound.isChecked());
        assertFalse(autorun.isChecked()); // script_boot_luncher is "0"
        // Root mode follows the autorun switch: off here and on after the click.
        assertFalse(AppInitializer.isRootEnabled(app));

        vibrate.performClick();
        sound.performClick();
        autorun.performClick();
        assertFalse(PrefsHelper.getBoolean(app, "key_vibrate_switch", true));
        assertFalse(PrefsHelper.getBoolean(app, "key_volswitch_script", true));
        assertTrue(PrefsHelper.getBoolean(app, "key_autorun_switch", false));
        assertTrue(AppInitializer.isRootEnabled(app));

        // A freshly built screen must show the saved switch states.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_vibrate)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_autostart)).isChecked());
    }

    @Test
    public void nodeServiceSwitchThatDidNotTakeIsReset() {
        // With INTERNET denied, starting the node service fails and the switch must be turned back
        // off.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        CompoundButton node = screen.findViewById(R.id.switch_node);
        assertFalse(node.isChecked());
        node.performClick();
        assertEquals("开启懒人节点服务失败", Loop.lastToast());
        // The reset may come after the click returns, so it is awaited for up to 2 s.
        Loop.until(() -> !node.isChecked(), 2000);
        assertFalse(node.isChecked());

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        node.performClick();
        assertEquals("开启成功", Loop.lastToast());
        assertTrue(AssistUtils.isNodeServiceRunning());
    }

    @Test
    public void remoteConnectChecksTheAddressAndReportsTheResult() throws Exception {
        EditText host = screen.findViewById(R.id.host);
        Button connect = screen.findViewById(R.id.connect);
        // Whitespace alone counts as empty.
        host.setText("   ");
        connect.performClick();
        assertTrue(Loop.until(() -> "远程设备地址信息不能为空".equals(Loop.lastToast()), 2000));

        // An address without a port is rejected. It is still saved under remote_host, and the
        // button stays enabled.
        host.setText("127.0.0.1");
        connect.performClick();
        assertTrue(Loop.until(() -> "请正确填写远程主机地址信息例如 IP:端口".equals(Loop.lastToast()), 2000));
        assertEquals("127.0.0.1", AssistUtils.getString(app, "remote_host", null));
        assertTrue(connect.isEnabled());

        // Port 0 gets a free local port. The button is disabled until the connect result arrives.
        try (ServerSocket remote = new ServerSocket(0)) {
            host.setText("127.0.0.1:" + remote.getLocalPort());
            connect.performClick();
            assertFalse(connect.isEnabled());
            assertTrue(Loop.until(() -> "连接远程设备成功".equals(Loop.lastToast()), 10000));
        }
        // The listening socket was closed when the try block ended. The failure must re-enable the
        // button with its original label.
        connect.performClick(); // the remote side is gone now
        assertTrue(Loop.until(() -> "连接远程设备失败,请确认ip和端口是否正确".equals(Loop.lastToast()), 10000));
        assertTrue(connect.isEnabled());
        assertEquals(app.getString(R.string.connect), connect.getText().toString());
        // A new screen must show the last host typed.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(host.getText().toString(), ((EditText) again.findViewById(R.id.host)).getText().toString());
    }

    @Test
    public void openLogShowsTheLogFile() throws Exception {
        // The storage state must be set before the screen is built, so the screen is rebuilt here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File log = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/log/log.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "第一行\nline 2".getBytes(StandardCharsets.UTF_8));
        int before = Loop.overlays(screen).size();

        screen.findViewById(R.id.openlog).performClick();
        assertEquals(before + 1, Loop.overlays(screen).size());
        View window = Loop.overlays(screen).get(before);
        EditText text = window.findViewById(R.id.myEdit);
        // The log is read in the background, so the text becomes visible later. Once it shows, the
        // empty-state view is gone.
        assertTrue(Loop.until(() -> text.getVisibility() == View.VISIBLE, 5000));
        assertEquals("第一行\nline 2", text.getText().toString());
        assertEquals(View.GONE, window.findViewById(R.id.tvEmpty).getVisibility());

        window.findViewById(R.id.close).performClick();
        assertEquals(before, Loop.overlays(screen).size());
    }

    @Test
    public void floatMenuOverlayShowsTheSameViewAndCloses() {
        int before = Loop.overlays(app).size();
        FloatingWindow overlay = new FloatingWindow(app);
        overlay.show();
        assertEquals(before + 1, Loop.overlays(app).size());
        View view = Loop.overlays(app).get(before);
        // The version line ends with the version code 1.
        assertTrue(((TextView) view.findViewById(R.id.tv_apkver)).getText().toString().endsWith(":1"));
        View close = view.findViewById(R.id.close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(before, Loop.overlays(app).size());
    }
}
