/*
 * Drives one floating log window from any thread through a process-wide instance. Init stores the
 * context and window manager and creates a Handler on the calling thread, and later window work is
 * posted to that handler. The setters record a value plus a flag and post a layout update.
 * showLogView sends message 1, so the window is built or toggled on the handler thread. println
 * and clearLog forward straight to the LogWnd under a lock on this instance. Init must run before
 * any setter or show call, since they all post to the handler it creates.
 */
package com.nx.assist.log;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.nx.assist.log.utils.FloatyWindow;
import com.nx.assist.log.utils.ResizableFloatyWindow;
import com.nx.assist.log.utils.WindowBridge;

public class LogManager {

    private WindowBridge mWindowBridge;
    private WindowManager mWindowManager = null;
    private Handler mHandler = null;
    private Context mContext = null;
    private static LogManager single = null;
    private FloatyWindow mFrameWnd = null;
    private LogWnd logWnd = null;

    private int mX = 0;
    private int mY = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mAlpha = 1.0f;

    private String mTitle = "";
    private int mTitleColor = Color.WHITE;
    private int mBackColor = Color.BLACK;

    /**
     * The setters set these flags and updateLayout reads them. Only bSetPos is ever cleared, so
     * the other settings are reapplied on each update.
     */
    private boolean bSetPos = false;
    private boolean bSetAlpha = false;
    private boolean bSetTitle = false;
    private boolean bSetTitleColor = false;
    private boolean bSetBackColor = false;

    public static synchronized LogManager getInstance() {
        if (single == null) {
            single = new LogManager();
        }

        return single;
    }

    /**
     * Forgets the window only when it is the current one, so the next showLogView builds a new
     * window instead of toggling the old one.
     */
    public void removeWindow(FloatyWindow window) {
        if (mFrameWnd == window) mFrameWnd = null;
    }

    /**
     * Only the first call after Init (or after the window closed) builds the window. Later calls
     * show or hide it and reapply the pending layout settings.
     */
    private void openConsole(boolean show) {
        // Before Init there is no context, so only the layout pass runs, and that pass does
        // nothing while no window exists.
        if (mContext == null || mFrameWnd != null) {
            if (mFrameWnd != null) mFrameWnd.setVisible(show);
            updateLayout();
            return;
        }

        // The LogWnd is built first because the window wraps it, and updateLayout and the
        // forwarding methods later reach it through logWnd.
        logWnd = new LogWnd();
        mFrameWnd = new ResizableFloatyWindow(logWnd);
        mFrameWnd.onCreate(mContext, mWindowManager, show);
        updateLayout();
    }

    private Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            updateLayout();
        }
    };
    /**
     * Closes the window but leaves mFrameWnd set; the field is only dropped through removeWindow.
     */
    private Runnable mHide = new Runnable() {

        @Override
        public void run() {

            if (mFrameWnd != null) {
                mFrameWnd.close();
            }
        }

    };

    /**
     * Runs on the handler thread. The position flag is cleared before the values are read, so a
     * setPos that lands meanwhile stays flagged for its own update, and a later alpha or title
     * change does not move the window again. Alpha and title stay flagged and are reapplied
     * on every update. Size changes only when both values are positive, so setPos(10, 20, 0, 0)
     * moves the window without resizing it.
     */
    private void updateLayout() {
        if (mFrameWnd != null) {
            WindowManager.LayoutParams lp = mFrameWnd.getWindowLayoutParams();

            if (bSetAlpha) {
                lp.alpha = mAlpha;
            }
            if (bSetPos) {
                bSetPos = false;
                lp.x = mX;
                lp.y = mY;
                if (mWidth > 0 && mHeight > 0) {
                    lp.width = mWidth;
                    lp.height = mHeight;
                }
            }
            // Like alpha and title, the colors keep their flags and are set again on every update.
            if (bSetTitleColor) {
                logWnd.setTitleColor(mTitleColor);
            }
            if (bSetBackColor) {
                logWnd.setBackColor(mBackColor);
            }
            if (bSetTitle) {
                // A null title is skipped, so setTitle(null) leaves the shown text unchanged.
                if (mTitle != null) {
                    logWnd.setTitle(mTitle);
                }
            }
            mFrameWnd.updateWindowLayoutParams(lp);
        }
    }

    public void Init(Context context) {
        // A second Init is ignored, keeping the first context and handler.
        if (mContext != null) {
            return;
        }
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The no-argument Handler binds to the calling thread's Looper, so Init must run on a
        // thread that has one, and all window work then happens on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The message object is the show flag from showLogView, boxed as a Boolean.
                    boolean show = ((Boolean) msg.obj);
                    openConsole(show);
                }
            }
        };
    }

    public void clearLog() {
        // This runs on the caller's thread, not the handler's; the lock only orders it against
        // println.
        synchronized (this) {
            if (logWnd != null) {
                logWnd.clearLog();
            }
        }
    }

    public void hideLogView() {
        mHandler.post(mHide);
    }

    public void lockConsoleView(final boolean lock) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the window are swallowed here, so the handler thread keeps
                // running.
                try {
                    if (mFrameWnd != null) {
                        mFrameWnd.lockView(lock);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    public void println(int level, CharSequence log) {
        synchronized (this) {
            if (logWnd != null) {
                logWnd.println(level, log);
            }
        }
    }

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
        this.bSetAlpha = true;
        mHandler.post(mUpdate);
    }

    public void setBackColor(int color) {
        this.mBackColor = color;
        this.bSetBackColor = true;
        mHandler.post(mUpdate);
    }

    public void setPos(int x, int y, int width, int height) {
        this.mX = x;
        this.mY = y;
        this.mWidth = width;
        this.mHeight = height;
        this.bSetPos = true;
        mHandler.post(mUpdate);
    }

    public void setTitle(String title) {
        mTitle = title;
        bSetTitle = true;
        mHandler.post(mUpdate);
    }

    public void setTitleColor(int color) {
        this.mTitleColor = color;
        this.bSetTitleColor = true;
        mHandler.post(mUpdate);
    }

    public boolean showLogView(boolean show) {
        // The message is queued rather than handled here, so the window is created on the handler
        // thread.
        mHandler.obtainMessage(1, show).sendToTarget();
        return false;
    }

    public void showTitle(final boolean show) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (logWnd != null) {
                        logWnd.showTitle(show);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

}
