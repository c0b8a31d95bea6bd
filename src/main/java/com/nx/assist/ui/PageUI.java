/*
 * A scrollable page whose single ScrollView child is a vertical LinearLayout. addView is
 * overridden so every added view goes into that container, because a ScrollView accepts only one
 * child. The page fills its parent, and fillViewport stretches short content to the full height. A
 * name tag string can be stored with it.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PageUI extends ScrollView {
  private String mTag = "";
  private LinearLayout contain = null;

  public PageUI(Context context) {
    super(context);
    contain = new LinearLayout(context);
    contain.setOrientation(LinearLayout.VERTICAL);

    FrameLayout.LayoutParams layout =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    contain.setLayoutParams(layout);

    // super.addView is needed here, because this class's own addView sends views into contain.
    super.addView(contain);
    FrameLayout.LayoutParams layoutp =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    setLayoutParams(layoutp);
    setFillViewport(true);
  }

  @Override
  public void addView(View view) {
    contain.addView(view);
  }

  public String getNameTag() {
    return mTag;
  }

  public void setNameTag(String tag) {
    mTag = tag;
  }
}
