package com.nx.assist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.nx.main.utils.ConfirmDialog;

/**
 * Guides the user to the overlay permission page; the answer goes to the callback, if any.
 */
public class PermissionRequester {
    public static void request(Activity activity, UICallback callback) {
        // callback may be null; the dialog's answer is then only acted on.
        ConfirmDialog.show(activity, "运行需要悬浮窗权限，是否前往开启？", new GuideResult(activity, callback));
    }

    static class GuideResult implements ConfirmDialog.ConfirmCallback {
        final Activity activity;
        final UICallback callback;

        GuideResult(Activity activity, UICallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onResult(boolean confirmed) {
            if (confirmed) {
                // Opens this app's own overlay settings entry. The result is not awaited, so
                // onConfirm means only that the page was opened, not that the permission was
                // granted.
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
                if (callback != null) {
                    callback.onConfirm();
                }
            } else if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
