/*
 * Builds a LinearLayout from a UI node's attributes. Width and height default to MATCH_PARENT and
 * orientation defaults to vertical. The background drawable is used when one is given; otherwise
 * the background is transparent.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LayoutUI extends LinearLayout {
  private UI mUI = null;

  public LayoutUI(Context context, UI ui) {
    super(context);

    mUI = ui;
    int lw = ui.getAttribInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
    int lh = ui.getAttribInt("height", ViewGroup.LayoutParams.MATCH_PARENT);

    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(lw, lh);
    int orientation = ui.getAttribInt("orientation", LinearLayout.VERTICAL);

    // Any orientation value other than VERTICAL, such as 5, is forced to HORIZONTAL, so
    // setOrientation only ever gets one of its two valid constants.
    if (orientation != LinearLayout.VERTICAL) {
      orientation = LinearLayout.HORIZONTAL;
    }

    setOrientation(orientation);
    setLayoutParams(layout);

    Drawable bgDraw = ui.getAttribDrawable("background");
    if (bgDraw != null) {
      this.setBackground(bgDraw);
    } else {
      this.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  @Override
  public void addView(View view) {
    super.addView(view);
  }
}
