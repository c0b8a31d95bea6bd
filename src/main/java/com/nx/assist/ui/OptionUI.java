/*
 * A View that carries one option's text, text color and text size from a UI node;
 * RadioGroupUI.addView reads these to build a radio button.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.view.View;

public class OptionUI extends View {
  private UI mUI = null;
  private String item = "";

  public OptionUI(Context context, UI ui) {
    super(context);
    item = ui.getAttribString("text");
    mUI = ui;
  }

  public String getText() {
    return item;
  }

  public int getTextColor() {
    return mUI.getAttribColor("textcolor", UIRes.Color.textcolor);
  }

  /**
   * Returns -1 when no textsize attribute is set; callers treat values not above zero as unset.
   */
  public int getTextSize() {
    return mUI.getAttribInt("textsize", -1);
  }

  public UI getUI() {
    return mUI;
  }
}
