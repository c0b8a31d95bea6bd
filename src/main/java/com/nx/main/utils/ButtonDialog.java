/*
 * Dialog built from a given layout that wires a list of button ids to one shared click handler.
 * onCreate centres the window, sets its width to four fifths of the display, and registers itself
 * on each listed button. It then calls the show listener so the caller can fill in the content.
 * Any click dismisses the dialog before the clicked view is passed on, so click listeners always
 * see an already dismissed dialog.
 */
package com.nx.main.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xingchenguoji102622048.R;

public class ButtonDialog extends Dialog implements View.OnClickListener {
    private OnShowListener showListener;
    private Context context;
    private int[] buttonIds;
    private int layoutId;
    private OnButtonClickListener clickListener;

    public interface OnButtonClickListener {
        void onButtonClick(ButtonDialog dialog, View view);
    }

    public interface OnShowListener {
        void onShow(Dialog dialog);
    }

    public ButtonDialog(Context context, int layoutId, int[] buttonIds, OnShowListener showListener) {
        super(context, R.style.dialog_custom);
        this.showListener = showListener;
        this.context = context;
        this.layoutId = layoutId;
        this.buttonIds = buttonIds;
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onClick(View view) {
        dismiss();
        if (this.clickListener != null) {
            this.clickListener.onButtonClick(this, view);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(this.layoutId);
        // The context must be an Activity; any other Context makes this cast throw.
        Display d = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // For example, a display 1080 px wide gives a dialog 864 px wide.
        p.width = (d.getWidth() * 4) / 5;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);

        for (int id : buttonIds) {
            // Each id must exist in the layout, otherwise findViewById returns null and this line
            // throws.
            findViewById(id).setOnClickListener(this);
        }

        if (this.showListener != null) {
            this.showListener.onShow(this);
        }
    }
}
