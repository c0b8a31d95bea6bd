/*
 * Builds a left-aligned, wrapping row of check boxes from option views. Each OptionUI passed to
 * addView becomes one CheckBox child, and its text, colour and size come from that option. A
 * child's position is the item index that getSelectItems, selectItem and the selection listener
 * all use. The query and update methods cast every child to CheckBox.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.flexbox.FlexboxLayout;
import com.xingchenguoji102622048.R;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxGroupUI extends FlexboxLayout implements CompoundButton.OnCheckedChangeListener{

    private UI mUI = null;
    /**
     * Starts at -1, meaning no group-wide size; it is filled from the "textsize" attribute in the
     * constructor.
     */
    private int mTextSize = -1;
    private OnItemSelectListener mItemSelectListener = null;

    public CheckBoxGroupUI(Context ctx, UI xml){
        super(ctx);
        Drawable backDrawable = xml.getAttribDrawable("background");
        mTextSize = xml.getAttribInt("textsize", -1);

        int width = xml.getAttribInt("width", ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = xml.getAttribInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(new LayoutParams(width, height));
        setFlexDirection(FlexboxLayout.FLEX_DIRECTION_ROW);
        setJustifyContent(FlexboxLayout.JUSTIFY_CONTENT_FLEX_START);
        setFlexWrap(FlexboxLayout.FLEX_WRAP_WRAP);

        if(backDrawable != null){
            setBackground(backDrawable);
        }
    }

    @Override
    public void addView(View view) {
        // Views that are not OptionUI are ignored. The option's own size wins over the group size,
        // so an option size of 0 with a group size of 14 gives 14sp. If both are 0 or less, the
        // CheckBox keeps its default size.
        if(view instanceof  OptionUI){
            OptionUI option = (OptionUI)view;
            CheckBox cb = new CheckBox(getContext());
            cb.setButtonDrawable(R.drawable.draw_checkbox);
            cb.setText(option.getText());
            cb.setTextColor(option.getTextColor());
            if(option.getTextSize() > 0){
                cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, option.getTextSize());
            }else if(mTextSize> 0){
                cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            }
            cb.setOnCheckedChangeListener(this);
            super.addView(cb, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        }
    }

    /**
     * Indices follow child order, so checking the second and fourth boxes yields [1, 3]. The list
     * is empty when nothing is checked.
     */
    public List<Integer> getSelectItems(){
        List<Integer> list = new ArrayList<>();
        int count = getChildCount();
        for(int i=0; i<count; i++){
            CheckBox cb = (CheckBox) getChildAt(i);
            if(cb.isChecked()){
                list.add(i);
            }
        }
        return list;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int count = getChildCount();
        for(int i=0; i< count; i++){
            if(getChildAt(i) == compoundButton){
                if(mItemSelectListener != null){
                    mItemSelectListener.OnSelectChange(i, b);
                }
            }
        }
    }

    public void reset(){
        int count = getChildCount();
        for(int i=0; i<count; i++){
            CheckBox cb = (CheckBox) getChildAt(i);
            cb.setChecked(false);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        mItemSelectListener = listener;
    }

    /**
     * An index outside 0..count-1 is ignored. Checking a box that is already checked causes no
     * callback.
     */
    public void selectItem(int index){
        int count = getChildCount();
        if(index >= 0 && index < count){
            CheckBox cb = (CheckBox) getChildAt(index);
            cb.setChecked(true);
        }
    }

    /**
     * Applies the flag to the group and to each box, because disabling only the parent would leave
     * the boxes clickable.
     */
    public void setEnableEx(boolean b){
        super.setEnabled(b);
        int count = getChildCount();
        for(int i=0; i<count; i++){
            CheckBox cb = (CheckBox) getChildAt(i);
            cb.setEnabled(b);
        }
    }
}
