/*
 * Implements a drop-down selector: one inflated row shows the chosen option's text and an arrow,
 * and a PopupWindow holding a ListView shows all options. addView and addString collect options
 * into mList without attaching them as children, and AdapterEx renders mList for the list. The
 * popup is built on the first global layout, once the row has a size, and its height is rows × row
 * height. Clicking the row opens the popup below the row, or above it if there is no room. Picking
 * an item updates the text, mSelectItemIndex and the listener.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xingchenguoji102622048.R;

import java.util.ArrayList;
import java.util.List;

public class ComboUI extends LinearLayout {

    private UI mUI = null;
    private PopupWindow mPopupWindow = null;
    private TextView mSelectTv = null;
    private View mView = null;
    private View mListContainView = null;
    private ListView mTypeLv = null;
    private List<OptionUI> mList = new ArrayList<>();
    /**
     * Index into mList. It can be out of range until the first layout clamps it, and getSelectItem
     * hides such values by returning -1.
     */
    private int mSelectItemIndex = 0;
    private ImageView mDrop = null;
    private AdapterEx mAdapter = null;
    private OnItemSelectListener mItemSelectListener = null;
    public ComboUI(Context ctx, UI xml){
        super(ctx);
        mUI = xml;

        int width = mUI.getAttribInt("width", ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = mUI.getAttribInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        int textColor = mUI.getAttribColor("textcolor", UIRes.Color.textcolor);
        int textSize = mUI.getAttribInt("textsize", -1);
        // A value of 0 or less sizes the popup to fit every option; with no options it falls back
        // to one row.
        final int maxItems = mUI.getAttribInt("maxitems", 3);
        Log.i("NX", "maxitems:=>" + maxItems);
        // Not checked against the option count here; the first layout pass corrects it.
        mSelectItemIndex = mUI.getAttribInt("select", 0);

        mView = inflate(getContext(), R.layout.combo_layout, null);
        mDrop = (ImageView) mView.findViewById(R.id.dropdown);
        mDrop.setImageResource(R.drawable.ic_dropdown_normal);

        mSelectTv = (TextView) mView.findViewById(R.id.text);

        if(textSize > 0){
            mSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        mSelectTv.setTextColor(textColor);

        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until the first layout has created the popup, and nothing
                // while the popup is already showing.
                if(mPopupWindow != null && !mPopupWindow.isShowing()){
                    mDrop.setImageResource(R.drawable.ic_dropdown_actived);
                    int elementCount = maxItems;
                    if(elementCount <= 0){
                        elementCount = mList.size();
                    }
                    if(elementCount == 0){
                        elementCount = 1;
                    }
                    // The height is recomputed on each open, so options added later count. For
                    // example, a 40px row with maxitems 3 gives a 120px popup.
                    int phHeight = mView.getHeight() * elementCount;
                    mPopupWindow.setHeight(phHeight);
                    int[] location = new int[2];
                    int[] rootLocation = new int[2];
                    Rect original = new Rect();
                    Rect rootRect = new Rect();
                    mView.getLocationOnScreen(location);
                    mView.getLocalVisibleRect(original);
                    mView.getRootView().getLocationOnScreen(rootLocation);
                    mView.getRootView().getLocalVisibleRect(rootRect);
                    // Offsetting each local visible rect by its on-screen position puts the row
                    // and the root in the same screen coordinates, so their bottoms can be
                    // compared.
                    original.offset(location[0], location[1]);
                    rootRect.offset(rootLocation[0], rootLocation[1]);
                    // showAsDropDown measures from the row's bottom. With a 40px row and a 120px
                    // popup, an offset of -162 ends the popup 2px above the row's top.
                    if(original.bottom + phHeight > rootRect.bottom){
                        mPopupWindow.showAsDropDown(mView, 0, -((phHeight + 2 + original.height())));
                    }else{
                        mPopupWindow.showAsDropDown(mView, 0, 2);
                    }
                }
            }
        });
        mListContainView = inflate(getContext(), R.layout.drop_listview, null);
        mTypeLv = (ListView) mListContainView.findViewById(R.id.list);
        mAdapter = new AdapterEx();
        mTypeLv.setAdapter(mAdapter);
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast holds because AdapterEx builds only TextViews, and the position i is
                // also the index in mList.
                TextView tv = (TextView)view;
                mSelectTv.setText(tv.getText());
                mSelectItemIndex = i;
                if(mPopupWindow != null){
                    mDrop.setImageResource(R.drawable.ic_dropdown_normal);
                    mPopupWindow.dismiss();
                }
                if(mItemSelectListener != null){
                    mItemSelectListener.OnSelectChange(mSelectItemIndex, true);
                }
            }
        });
        LayoutParams lp = new LayoutParams(width, height);
        mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(lp);

        super.addView(mView);

        // Runs on every layout pass. The first pass creates the popup at the row's current size,
        // and later passes only keep its width matched to the row.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mPopupWindow == null){
                    int elementCount = maxItems;
                    if(elementCount <= 0){
                        elementCount = mList.size();
                    }
                    if(elementCount == 0){
                        elementCount = 1;
                    }
                    mPopupWindow = new PopupWindow(mListContainView, mView.getWidth(), elementCount* mView.getHeight(), true);
                    mPopupWindow.setBackgroundDrawable(UIRes.ResDrawable.getShapeDrawable(getContext(), 1));
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mDrop.setImageResource(R.drawable.ic_dropdown_normal);
                            // Runs for both outside-touch and item-click dismissal, so the arrow
                            // always returns to its normal icon.
                            mPopupWindow.dismiss();
                        }
                    });

                    // For example, select=5 with three options becomes 0. The label stays empty if
                    // there are no options.
                    if(mSelectItemIndex < 0 || mSelectItemIndex >= mList.size()){
                        mSelectItemIndex = 0;
                    }
                    if(mList.size() > 0)
                        mSelectTv.setText(mList.get(mSelectItemIndex).getText());
                }else{
                    mPopupWindow.setWidth(mView.getWidth());
                }
            }
        });
    }

    /**
     * Builds an "Option" node carrying the text, records it in the UI tree and in mList, then
     * refreshes the list. The displayed selection text is not changed.
     */
    public void addString(String str){
        UI ui = new UI(getContext(), mUI.getCfgPath(), "Option",mUI.getAssets());
        ui.addAttribute("text", str);
        OptionUI optionUI = new OptionUI(getContext(), ui);
        mUI.addChild(ui);
        addView(optionUI);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addView(View view) {
        // Only records OptionUI instances and never attaches them to the layout; they appear only
        // through the adapter.
        if(view instanceof  OptionUI){
            OptionUI option = (OptionUI)view;
            mList.add(option);
        }
    }
    private class AdapterEx extends BaseAdapter{
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0, so callers must use positions rather than ids.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OptionUI option = mList.get(i);
            // Styling runs only when a view is created rather than recycled. The row height is
            // copied from the selection text's height at that moment, while the text is set on
            // every call.
            if(view == null){
                view = new TextView(getContext());
                TextView tv = (TextView) view;
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mSelectTv.getHeight()));
                tv.setGravity(Gravity.CENTER);
                int textColor = mUI.getAttribColor("textcolor", UIRes.Color.textcolor);
                int textSize = mUI.getAttribInt("textsize", -1);
                if(textSize > 0){
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
                tv.setTextColor(textColor);
            }
            TextView tv = (TextView) view;
            tv.setText(option.getText());
            return view;
        }
    }

    public int getSelectItem(){
        // Returns -1 when the list is empty or the stored index is past the end, for example after
        // items were deleted.
        if(mSelectItemIndex < 0 || mSelectItemIndex >= mList.size()){
            return -1;
        }
        return mSelectItemIndex;
    }

    /**
     * Removes the option from both the UI tree and mList. mSelectItemIndex and the displayed text
     * are not adjusted, and any exception is swallowed.
     */
    public void deleteItem(int index){
        try{
            if(mAdapter != null){
                if(index >= 0 && index < mList.size()){
                    OptionUI option = mList.get(index);
                    mUI.deleteItem(option.getUI());
                    mList.remove(option);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception ex){
        }
    }

    /**
     * Empties the UI tree and the option list together. The currently displayed text is left as it
     * was.
     */
    public void resetContent(){
        try{
            if(mAdapter != null){
                mUI.deleteAllChild();
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }catch (Exception ex){
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        mItemSelectListener = listener;
    }

    /**
     * The index is stored even when it is out of range. A negative value makes the lookup throw,
     * which is caught, so the text stays unchanged. The listener is not called.
     */
    public void selectItem(int index){
        mSelectItemIndex = index;
        try{
            if(mSelectItemIndex < mList.size()){
                mSelectTv.setText(mList.get(mSelectItemIndex).getText());
            }
        }catch (Exception ex){

        }
    }

    /**
     * Also swaps the arrow and background drawables to their disabled or normal versions, because
     * disabling the row alone would not change its look.
     */
    public void setEnableEx(boolean b){
        super.setEnabled(b);
        mView.setEnabled(b);
        if(!b){
            mDrop.setImageResource(R.drawable.ic_dropdown_normal_dis);
            mView.setBackgroundResource(R.drawable.combo_bg_dis);
        }else{
            mDrop.setImageResource(R.drawable.ic_dropdown_normal);
            mView.setBackgroundResource(R.drawable.combo_bg);
        }
    }

    /**
     * Changes the layout params of the inner row only, not of this container.
     */
    public void setLayout(LayoutParams lp){
        mView.setLayoutParams(lp);
    }
}
