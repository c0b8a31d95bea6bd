/*
 * A wrapping row of radio buttons built from OptionUI children, with single selection kept by hand
 * rather than by a RadioGroup. addView turns each OptionUI into a RadioButton. onCheckedChanged
 * unchecks the other buttons, records the index and notifies the listener. selectItem checks a
 * button from code and raises mSelectByCode so the listener learns it was not a user action.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.xingchenguoji102622048.R;

public class RadioGroupUI extends FlexboxLayout
    implements CompoundButton.OnCheckedChangeListener {
  private UI mUI = null;
  /**
   * Index of the checked button; getSelectItem reports -1 if this falls outside the current child
   * count.
   */
  private int mSelectItemIndex = 0;
  private OnItemSelectListener mItemSelectListener = null;
  /** True while selectItem checks a button, so the listener hears the change came from code. */
  private boolean mSelectByCode = false;
  /**
   * Group-wide text size in sp for options that have no size of their own; -1 means none.
   */
  private int mTextSize = -1;

  public RadioGroupUI(Context context, UI ui) {
    super(context);
    mUI = ui;
    Drawable bgDraw = ui.getAttribDrawable("background");
    mTextSize = ui.getAttribInt("textsize", -1);
    int width = ui.getAttribInt("width", ViewGroup.LayoutParams.WRAP_CONTENT);
    int height = ui.getAttribInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
    setLayoutParams(new FlexboxLayout.LayoutParams(width, height));
    setFlexDirection(FlexDirection.ROW);
    setJustifyContent(JustifyContent.FLEX_START);
    setFlexWrap(FlexWrap.WRAP);
    if (bgDraw != null) {
      setBackground(bgDraw);
    }
  }

  @Override
  public void addView(View view) {
    // Views that are not OptionUI are not added, so every child is a RadioButton, which the casts
    // in selectItem and onCheckedChanged rely on.
    if (view instanceof OptionUI) {
      OptionUI v = (OptionUI) view;
      RadioButton btn = new RadioButton(getContext());
      btn.setButtonDrawable(R.drawable.draw_radiobox);
      btn.setText(v.getText());
      btn.setTextColor(v.getTextColor());
      // The option's size wins over the group's: option 14 with group 18 gives 14 sp, and option
      // -1 with group 18 gives 18 sp.
      if (v.getTextSize() > 0) {
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, v.getTextSize());
      } else if (mTextSize > 0) {
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
      }
      // The OptionUI keeps its button as its tag.
      view.setTag(btn);
      btn.setOnCheckedChangeListener(this);
      super.addView(btn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
  }

  public void selectItem(int index) {
    int count = getChildCount();
    RadioButton view;
    // An index at or past the child count changes nothing. A negative index unchecks every button
    // and leaves mSelectItemIndex as it was.
    if (index < count) {
      mSelectByCode = true;
      for (int i = 0; i < count; i++) {
        view = (RadioButton) getChildAt(i);
        if (index == i) {
          // setChecked calls onCheckedChanged synchronously, and that callback reads
          // mSelectByCode, so the flag must stay set for the whole loop.
          view.setChecked(true);
          mSelectItemIndex = index;
        } else {
          view.setChecked(false);
        }
      }
      mSelectByCode = false;
    }
  }

  public int getSelectItem() {
    int count = getChildCount();
    int index = mSelectItemIndex;
    if (index < 0 || index >= count) {
      return -1;
    }
    return mSelectItemIndex;
  }

  public void setOnItemSelectListener(OnItemSelectListener l) {
    mItemSelectListener = l;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecked events are ignored, including the ones raised below when the other buttons are
    // unchecked, which stops the recursion.
    if (!isChecked) {
      return;
    }

    int count = getChildCount();
    View view;
    for (int i = 0; i < count; i++) {
      view = getChildAt(i);
      if (view == buttonView) {
        mSelectItemIndex = i;
        if (mItemSelectListener != null) {
          mItemSelectListener.OnSelectChange(i, !mSelectByCode);
        }
      } else {
        ((RadioButton) view).setChecked(false);
      }
    }
  }

  /**
   * Children are disabled too, because setEnabled on the container alone does not reach its
   * buttons.
   */
  public void setEnableEx(boolean enable) {
    super.setEnabled(enable);
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View view = getChildAt(i);
      view.setEnabled(enable);
    }
  }
}
