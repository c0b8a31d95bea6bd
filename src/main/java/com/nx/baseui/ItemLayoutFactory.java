package com.nx.baseui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.nx.assist.ui.UI;
import com.xingchenguoji102622048.R;

import java.io.File;
import java.util.List;

/**
 * Builds the layer window, its rows and pages, and each widget the layer commands create. Every
 * widget carries its name as its plain tag, so FloatWindow.findViewByTag finds it.
 */
public class ItemLayoutFactory {

    private final Context context;

    private ItemLayoutFactory(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new factory bound to the given context.
     */
    public static ItemLayoutFactory create(Context context) {
        return new ItemLayoutFactory(context);
    }

    /**
     * Same as create.
     */
    public static ItemLayoutFactory from(Context context) {
        return create(context);
    }

    public FloatWindow createWindow(String name, int width, int height) {
        return new FloatWindow(context, name, width, height);
    }

    /**
     * A horizontal row that the widgets of a page are added to.
     */
    public LinearLayout createRow(int id, String tag, int width, int height) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return init(row, id, tag, width, height);
    }

    /**
     * A tab page; its tag is the page name that rows and widgets are added under.
     */
    public LinearLayout createTabLayout(int id, String tag) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        // A page fills the width and takes the height of its content.
        return init(page, id, tag, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public Button createButton(int id, String tag, String text, int width, int height) {
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.draw_corn_btn);
        button.setTextColor(Color.WHITE);
        button.setText(text);
        return init(button, id, tag, width, height);
    }

    public EditText createEditText(int id, String tag, String text, int width, int height) {
        EditText edit = new EditText(context);
        edit.setBackgroundResource(R.drawable.draw_edittext);
        edit.setText(text);
        return init(edit, id, tag, width, height);
    }

    public TextView createTextView(int id, String tag, String text, int width, int height) {
        TextView view = new TextView(context);
        view.setTextColor(0xFF333333);
        view.setText(text);
        return init(view, id, tag, width, height);
    }

    public CheckBox createCheckBox(int id, String tag, String text, int width, int height, boolean checked) {
        CheckBox box = new CheckBox(context);
        box.setText(text);
        // Sets only the initial state; this factory attaches no change listener, so nothing is
        // reported.
        box.setChecked(checked);
        return init(box, id, tag, width, height);
    }

    /**
     * Radio buttons get ids 0..n-1, the item positions the layer commands address them by. An
     * index past the last item selects the first one.
     */
    public RadioGroup createRadioGroup(int id, String tag, List<String> items, int select, int width, int height, boolean horizontal) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(horizontal ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            // Inflated with a null parent, so the layout attributes of the XML root are dropped;
            // the params are set in addView below.
            RadioButton radio = (RadioButton) LayoutInflater.from(context).inflate(R.layout.ui_radio_button, null);
            // Because ids equal positions, group.check(i) and the checked id address items by
            // index.
            radio.setId(i);
            radio.setText(items.get(i));
            // setCompoundDrawables draws nothing unless bounds are set, so each drawable gets a
            // 50x50 px box.
            Drawable drawable = context.getResources().getDrawable(R.drawable.selector_radio_button);
            drawable.setBounds(0, 0, 50, 50);
            radio.setCompoundDrawables(drawable, null, null, null);
            group.addView(radio, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // An empty list leaves the group with nothing checked.
        if (group.getChildCount() > 0) {
            // For example, with 3 items a select of 5 or -1 checks item 0.
            group.check(select >= 0 && select < group.getChildCount() ? select : 0);
        }
        return init(group, id, tag, width, height);
    }

    /**
     * The selection is recorded in the spinner tag at once and applied after the first layout,
     * like command 273 does.
     */
    public Spinner createSpinner(int id, String tag, List<ItemData> items, int select, int width, int height) {
        Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        spinner.setAdapter(new ItemAdapter(context, items));
        // With an empty list the index is still 0.
        int index = select >= 0 && select < items.size() ? select : 0;
        // The marker holds the index until SpinnerCreateSelectListener clears it after the first
        // layout.
        spinner.setTag(R.id.tagSpinner, index);
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerCreateSelectListener(this, spinner, index));
        return init(spinner, id, tag, width, height);
    }

    public LinearLayout createLine(int id, String tag, int width, int height) {
        LinearLayout line = new LinearLayout(context);
        line.setBackgroundColor(Color.LTGRAY);
        return init(line, id, tag, width, height);
    }

    public ImageView createImageView(int id, String tag, int width, int height, String path) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // new File throws NullPointerException on a null path.
        image.setImageURI(Uri.fromFile(new File(path)));
        return init(image, id, tag, width, height);
    }

    /**
     * Static, so it needs its own context and uses no factory.
     */
    public static X5WebView createWebView(Context context, int id, String tag, int width, int height, String url) {
        return createWebView(context, id, tag, width, height, url, null);
    }

    /**
     * owner is the script UI element the web view belongs to, or null for a layer web view.
     */
    public static X5WebView createWebView(Context context, int id, String tag, int width, int height, String url, UI owner) {
        // A null owner makes this a layer web view, which reports through the tag set by command
        // 306.
        X5WebView web = new X5WebView(context, owner);
        web.setId(id);
        web.setTag(tag);
        web.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // A null or empty url leaves the view blank.
        if (url != null && url.length() > 0) {
            web.loadUrl(url);
        }
        return web;
    }

    /**
     * Parents are LinearLayouts, so the params are LinearLayout ones; width and height are px or
     * MATCH_PARENT/WRAP_CONTENT.
     */
    private static <T extends View> T init(T view, int id, String tag, int width, int height) {
        view.setId(id);
        view.setTag(tag);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return view;
    }

    /**
     * One spinner item: its text and its text colour.
     */
    public static class ItemData {
        public String text;
        public int color;

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Spinner adapter that shows each item in its own colour.
     */
    public static class ItemAdapter extends BaseAdapter {
        private final Context context;
        private final List<ItemData> items;

        public ItemAdapter(Context context, List<ItemData> items) {
            this.context = context;
            // The list is held, not copied, so later changes to it change what the spinner shows.
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // There is only one view type, so any convertView is a row from this layout.
            // BaseAdapter's dropdown rows use this method as well.
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.ui_spinner_dropdown_item, parent, false));
            ItemData item = items.get(position);
            view.setText(item.text);
            // The colour is used as given: an ItemData whose color is left at 0 has fully
            // transparent text.
            view.setTextColor(item.color);
            return view;
        }
    }
}
