package com.nx.main.utils;

import android.content.Context;

import com.xingchenguoji102622048.R;

/**
 * Two-button confirm dialog showing a message.
 */
public class ConfirmDialog {
    /**
     * Receives the user's choice from ConfirmClickListener.
     */
    public interface ConfirmCallback {
        void onResult(boolean confirmed);
    }

    /**
     * Returns at once; the answer arrives later through callback, not as a return value.
     */
    public static void show(Context context, String str, ConfirmCallback callback) {
        // The button IDs are cancel then sure; ConfirmClickListener maps clicks to the boolean
        // result.
        ButtonDialog dialog = new ButtonDialog(context, R.layout.layout_msgbox, new int[]{R.id.dialog_cancel, R.id.dialog_sure}, new DialogTextSetter(str));
        dialog.setClickListener(new ConfirmClickListener(callback));
        dialog.show();
    }
}
