package com.nx.assist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The core process entry, the rotation feed to the engine and positioned toasts. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * The engine's side is observed through log lines under the tag "NX", and the whole message
     * must match exactly.
     */
    private static boolean engineGot(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NX")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void mainTaskStartsTheAssistCoreAndFeedsRotation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The only argument is the package to start for. The test's own package exists, so the
        // system-context fallback checked at the end must not be logged.
        new MainTask(new String[]{app.getPackageName()}).run();
        // Core and UI readiness are set by work posted to the main looper, so it is drained before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AssistUtils.isCoreReady());
        assertTrue(AssistUtils.isUiReady(app));
        assertTrue(engineGot("setRotate 0"));
        assertTrue(engineGot("core started for " + app.getPackageName()));
        assertFalse(engineGot("core: no package " + app.getPackageName() + ", using the system context"));

        // the window service calls the watcher with a rotation
        RotateMgr watcher = new RotateMgr();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // A binder call carries the interface token first and then the rotation. The parcel is
        // rewound so the read starts at the token.
        data.writeInterfaceToken("android.view.IRotationWatcher");
        data.writeInt(3);
        data.setDataPosition(0);
        // Code 1 is the first transaction of the interface.
        assertTrue(watcher.onTransact(1, data, reply, 0));
        assertTrue(engineGot("setRotate 3"));
    }

    @Test
    public void progressModelCrossesABundle() {
        android.os.Bundle out = new android.os.Bundle();
        // The model travels inside a Bundle. Reading it back needs the class loader given at
        // readBundle, or the custom Parcelable cannot be unmarshalled.
        out.putParcelable("p", new ProgressModel(5, 10, true));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(out);
        parcel.setDataPosition(0);
        android.os.Bundle in = parcel.readBundle(ProgressModel.class.getClassLoader());
        ProgressModel model = in.getParcelable("p");
        assertEquals(5, model.getProgress());
        assertEquals(10, model.getTotal());
        assertTrue(model.isFinished());
    }

    @Test
    public void toastAtAPosition() throws Exception {
        final ToastManager toasts = ToastManager.getInstance(RuntimeEnvironment.getApplication());
        // post is called off the main thread, and the toast must still appear once the main looper
        // runs.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                toasts.post("你好", 10, 20, 18);
            }
        });
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("你好", ((TextView) toast.getView()).getText().toString());
        assertEquals(Gravity.LEFT | Gravity.TOP, toast.getGravity());
        assertEquals(10, toast.getXOffset());
        assertEquals(20, toast.getYOffset());
        // The size is taken as sp. With a scaledDensity of 1.5, size 18 becomes 27 px.
        assertEquals(18f * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity,
                ((TextView) toast.getView()).getTextSize(), 0.01);

        // A position of -1, -1 leaves the toast at its default gravity instead of top-left.
        toasts.post("default", -1, -1, 16);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(Gravity.LEFT | Gravity.TOP, ShadowToast.getLatestToast().getGravity());
    }
}
