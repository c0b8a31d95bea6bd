package com.nx.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.nx.main.Loop;
import com.xingchenguoji102622048.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The overlay yes/no box of the service and the modal confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelpersTest {
    @Test
    public void messageBoxOverlayAnswersYesAndNo() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> answers = new ArrayList<>();
        MessageBox box = new MessageBox(app, answers::add);
        // Counted first so overlays already present do not matter. The new view is the one at
        // index before.
        int before = Loop.overlays(app).size();
        box.showMessage("是否退出当前应用？");
        assertEquals(before + 1, Loop.overlays(app).size());
        View view = Loop.overlays(app).get(before);
        assertEquals("是否退出当前应用？", ((TextView) view.findViewById(R.id.dialog_text)).getText().toString());

        // Cancel then sure are reported in that order. The box stays up after the first answer, so
        // the second click still registers.
        view.findViewById(R.id.dialog_cancel).performClick();
        view.findViewById(R.id.dialog_sure).performClick();
        assertEquals(2, answers.size());
        assertFalse(answers.get(0));
        assertTrue(answers.get(1));
        // Only hide() removes the overlay.
        box.hide();
        assertEquals(before, Loop.overlays(app).size());
    }

    @Test
    public void confirmDialogShowsTheTextAndReportsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        ConfirmDialog.show(activity, "确定退出吗", answers::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定退出吗", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        // Sure reports true and dismisses the dialog.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertFalse(dialog.isShowing());

        // The second show creates a new latest dialog; its cancel adds false after the earlier
        // true.
        ConfirmDialog.show(activity, "确定退出吗", answers::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(2, answers.size());
        assertTrue(answers.get(0));
        assertFalse(answers.get(1));
    }
}
