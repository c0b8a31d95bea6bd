/*
 * Binds the settings screen. On construction it fills the host field, the device info labels and
 * four switches from stored preferences and runtime state, then registers itself as the switches'
 * change listener and wires the connect and log buttons. Switch changes write preferences, and the
 * node switch also starts or stops the node service and checks whether the change took effect. The
 * Handler created in the constructor carries work back to the constructing thread, both for
 * outcomes passed to updateConnectResult and for the delayed node-switch correction.
 */
package com.nx.main.utils;

import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nx.assist.AssistUtils;
import com.nx.main.widgets.Switch;
import com.xingchenguoji102622048.R;

public class SettingsViewHolder implements CompoundButton.OnCheckedChangeListener {
    private Handler handler = null;
    View rootView = null;
    LogWindow logWindow = null;
    Button connectButton = null;
    EditText hostInput = null;
    private Switch autoStartSwitch;
    Switch nodeSwitch;
    private Switch soundSwitch;
    private Switch vibrateSwitch;

    public SettingsViewHolder(View view) {
        rootView = view;
        logWindow = new LogWindow(rootView.getContext());
        // The no-argument Handler binds to the looper of the constructing thread, which both
        // updateConnectResult and the node-switch correction post to.
        handler = new Handler();
        bindViews(view);
    }

    /*在主线程处理连接结果*/
    void updateConnectResult(boolean result) {
        // May be called from a worker thread; ConnectResultTask applies the result on the
        // handler's thread.
        handler.post(new ConnectResultTask(this, result));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the view id; each of the first three switches mirrors its state into a
        // preference key that bindViews reads back.
        if (buttonView.getId() == R.id.switch_vibrate) {
            PrefsHelper.putBoolean(rootView.getContext(),
                    "key_vibrate_switch",
                    isChecked);
        } else if (buttonView.getId() == R.id.switch_sound) {
            PrefsHelper.putBoolean(rootView.getContext(),
                    "key_volswitch_script",
                    isChecked);
        } else if (buttonView.getId() == R.id.switch_autostart) {
            PrefsHelper.putBoolean(rootView.getContext(),
                    "key_autorun_switch",
                    isChecked);
            // Autostart is also passed to AssistUtils.setAutoRun, not only stored.
            AssistUtils.setAutoRun(isChecked);
        } else if (buttonView.getId() == R.id.switch_node) {
            // The node switch has no preference; its state stands for whether the service is
            // running.
            if (!isChecked) {
                /*关闭后台服务*/
                AssistUtils.stopNodeService(rootView.getContext());
            } else {
                /*开启后台服务*/
                AssistUtils.startNodeService(rootView.getContext());
            }
            int msgid = -1;
            // Reads the service state right after the start or stop call; a mismatch with the
            // requested state counts as failure.
            boolean status = AssistUtils.isNodeServiceRunning();
            // Example: switching on while the service is still not running gives msgid 1 and the
            // start-failed notice; switching off while it still runs gives msgid 2.
            if (status != isChecked) {
                if (isChecked) {
                    msgid = 1;
                } else {
                    msgid = 2;
                }
                String notice = "";
                if (msgid == 1) {
                    notice = "开启懒人节点服务失败";
                } else {
                    notice = "关闭懒人节点服务失败";
                }
                // Detaching first means a later setChecked on this switch does not call back into
                // this method and retry; CheckedUpdateTask runs 100 ms later with the real status.
                nodeSwitch.setOnCheckedChangeListener(null);
                handler.postDelayed(new CheckedUpdateTask(this,status), 100);
                Toast.makeText(rootView.getContext(), notice, Toast.LENGTH_LONG).show();
            } else {
                String notice;
                if (isChecked) {
                    notice = "开启成功";
                } else {
                    notice = "结束成功";
                }
                Toast.makeText(rootView.getContext(), notice, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void bindViews(View view) {
        connectButton = (Button) view.findViewById(R.id.connect);
        hostInput = (EditText) view.findViewById(R.id.host);
        // A stored remote_host is prefilled; an empty or missing value leaves the field as the
        // layout defines it.
        String host = AssistUtils.getString(view.getContext(), "remote_host", null);
        if (!TextUtils.isEmpty(host)) {
            hostInput.setText(host);
        }

        connectButton.setOnClickListener(new RemoteConnectClickListener(this));

        TextView xinghao = (TextView) view.findViewById(R.id.tv_xinghao);
        TextView sysver = (TextView) view.findViewById(R.id.tv_sysver);
        TextView memory = (TextView) view.findViewById(R.id.tv_memory);
        TextView dpi = (TextView) view.findViewById(R.id.tv_dpi);
        TextView apkver = (TextView) view.findViewById(R.id.tv_apkver);
        TextView virkey = (TextView) view.findViewById(R.id.tv_virkey);
        Button openlog = (Button) view.findViewById(R.id.openlog);
        soundSwitch = (Switch) view.findViewById(R.id.switch_sound);
        vibrateSwitch = (Switch) view.findViewById(R.id.switch_vibrate);
        autoStartSwitch = (Switch) view.findViewById(R.id.switch_autostart);
        nodeSwitch = (Switch) view.findViewById(R.id.switch_node);

        TextView engineVer = (TextView) view.findViewById(R.id.engineVer);
        engineVer.setText(AssistUtils.getEngineVersion(view.getContext()));

        boolean autoLauncher = false;
        // The script_boot_luncher resource is parsed as an int; any nonzero value makes autostart
        // default to on when no preference is stored.
        int autorun = Integer.parseInt(view.getResources().getString(R.string.script_boot_luncher));
        if (autorun != 0) {
            autoLauncher = true;
        }
        boolean switchAutoRun = PrefsHelper.getBoolean(view.getContext(),
                "key_autorun_switch",
                autoLauncher);
        autoStartSwitch.setChecked(switchAutoRun);

        // Vibrate and sound default to on when no preference is stored.
        boolean switchVibrateRun = PrefsHelper.getBoolean(view.getContext(),
                "key_vibrate_switch",
                true);

        boolean switchVolRun = PrefsHelper.getBoolean(view.getContext(),
                "key_volswitch_script",
                true);
        // The node switch shows whether the service is running now, not a stored value.
        boolean nodeRunning = AssistUtils.isNodeServiceRunning();
        nodeSwitch.setChecked(nodeRunning);
        // Each listener is attached after that switch's initial setChecked, so loading state does
        // not write preferences or start services.
        nodeSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setChecked(switchVolRun);
        vibrateSwitch.setChecked(switchVibrateRun);
        soundSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        autoStartSwitch.setOnCheckedChangeListener(this);
        openlog.setOnClickListener(new OpenLogClickListener(this));
        // Device info is filled on a best-effort basis: an exception stops filling the remaining
        // labels and leaves the switches and buttons already wired above unaffected.
        try {
            apkver.setText("当前apk版本号:" + view.getResources().getString(R.string.apk_verInt));
            virkey.setText("虚拟按键: " + (AppInitializer.hasNavigationBar(rootView.getContext()) ? "有" : "无"));
            xinghao.setText("当前系统型号: " + Build.MODEL);
            sysver.setText("当前系统版本: " + Build.VERSION.RELEASE);
            Point point = AppInitializer.getScreenSize();
            // Example: a 1080 by 1920 screen at 480 dpi shows 1080X1920:480(DPI).
            dpi.setText(String.format("当前分辨率: %dX%d:%d(DPI)",
                    point.x, point.y,
                    AppInitializer.getDensityDpi()));
            memory.setText(String.format("系统总共内存: %d(M)",
                    AppInitializer.getTotalMemory()));
        } catch (Exception e) {
        }
    }
}
