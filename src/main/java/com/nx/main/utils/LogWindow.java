/*
 * Full-screen overlay that shows the app's log file. The constructor resolves the log path under
 * external storage, builds overlay layout params, and wires the close button and the Back key to
 * hide. show switches to a loading hint, starts at most one LoadLogTask thread, and then adds or
 * refreshes the overlay. loadLogAsync reads the file on the calling thread and posts its text to
 * an UpdateStatusTask through the handler created in the constructor.
 */
package com.nx.main.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xingchenguoji102622048.R;

import java.io.File;

public class LogWindow {
    private Context context = null;
    private WindowManager.LayoutParams params = null;
    private WindowManager wm = null;
    private View rootView = null;
    /**
     * These two views are package-private, so other classes in this package can switch between the
     * hint and the log text.
     */
    TextView tipView = null;
    EditText logEditText = null;
    private File logFile = null;
    Thread loadThread = null;
    private Handler handler = null;

    public LogWindow(Context parent) {
        this.context = parent;
        // The handler binds to the looper of the thread running the constructor, so that thread
        // must have a looper; log text is delivered there.
        this.handler = new Handler();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            sdCardDir = new File(sdCardDir, context.getPackageName());
            // For a package a.b, the path becomes <external storage>/a.b/log/log.txt.
            this.logFile = new File(sdCardDir, "log/log.txt");
        }
        else {
            // Uses the same relative path, built on a fixed /sdcard root, when external storage is
            // not mounted.
            this.logFile = new File(String.format("/sdcard/%s/log/log.txt", parent.getPackageName()));
        }
        this.wm = (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
        this.rootView = LinearLayout.inflate(parent, R.layout.layout_log_new, null);
        this.params = new WindowManager.LayoutParams();
        WindowManager.LayoutParams lp = this.params;
        lp.format = PixelFormat.RGBA_8888;
        lp.alpha = 1.0F;
        lp.gravity = Gravity.CENTER;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.wm.getDefaultDisplay().getMetrics(displayMetrics);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_SYSTEM_ALERT.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // NOT_TOUCH_MODAL lets touches outside the view pass to windows behind it. Without
        // NOT_FOCUSABLE the window can take focus, so Back key events can reach it.
        this.params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.tipView = (TextView) this.rootView.findViewById(R.id.tvEmpty);
        this.logEditText = (EditText) this.rootView.findViewById(R.id.myEdit);
        this.rootView.findViewById(R.id.close).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.close).setOnClickListener(new CloseLogClickListener(this));
        // The root view needs focus for its OnKeyListener to receive the Back key.
        this.rootView.setFocusable(true);
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();
        this.rootView.setOnKeyListener(new BackKeyListener(this));
    }

    final void loadLogAsync() {
        this.handler.post(new UpdateStatusTask(this,AppInitializer.readFile(this.logFile.getAbsolutePath())));
    }

    public void show() {
        try {
            logEditText.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("日志正在加载中，请稍等");
            // Checking loadThread means that repeated show calls start only one loader thread.
            if (logFile != null && loadThread==null) {
                loadThread  = new Thread(new LoadLogTask(this));
                loadThread.start();
            }
            // Adds the view on the first show; once it is attached, only its layout is updated,
            // because adding an attached view throws.
            if (this.rootView.getParent() == null) {
                this.wm.addView(this.rootView, this.params);
                return;
            }
            this.wm.updateViewLayout(this.rootView, this.params);
        }
        catch (Exception e) {
        }
    }

    public void hide() {
        try {
            // Removes the view only while it is attached; removeView throws for a view the window
            // manager does not hold.
            if (this.rootView.getParent() != null) {
                this.wm.removeView(this.rootView);
            }
        }
        catch (Exception e) {
        }
    }
}
