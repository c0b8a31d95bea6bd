/*
 * Turns JSON commands into floating Android windows filled with text views, buttons, edit texts,
 * check boxes, radio groups, spinners, lines, images and web views, and answers queries about them
 * as strings. dispatch posts each command to the main thread and blocks the caller until
 * handleRequest has parsed it with LayerCommand.fromJson, branched on the command number and
 * stored the answer in the shared PendingCall. Layers live in numbered slots: openLayout fills the
 * next slot and makes it current, layerIndexByName maps names to slots, and viewTypes records each
 * widget's type per slot so later commands know how to cast it. Click and change callbacks read
 * script function names kept in view tags and forward them through AssistNative.notifyCall, and
 * widget values can be saved to and restored from JSON files.
 */
package com.nx.baseui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.nx.assist.AssistNative;
import com.nx.assist.AssistUtils;
import com.nx.baseui.ItemLayoutFactory.ItemAdapter;
import com.nx.baseui.ItemLayoutFactory.ItemData;
import com.xingchenguoji102622048.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生布局引擎
 */
public class NativeLayoutManager implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Created by getInstance on its first call; the constructor needs AssistUtils.getContext() to
     * be usable at that moment.
     */
    private static NativeLayoutManager instance;
    /**
     * Bound to the main looper, so every command and refresh posted through it runs on the UI
     * thread.
     */
    private Handler handler = null;
    private ItemLayoutFactory viewFactory;
    /**
     * Slot that most widget commands act on. openLayout increments before filling, so slot 0 is
     * never given a window and 0 means no layer has been opened.
     */
    public int currentLayer = 0;
    private int layerSeq = 1;
    /**
     * Slots 1 to 31 hold layer windows. A closed window stays in its slot; only reset clears the
     * entries.
     */
    public FloatWindow[] windows = new FloatWindow[32];
    /**
     * Maps a layer name to its slot. Entries are removed only by reset, so a closed layer's name
     * still resolves.
     */
    HashMap<String, Integer> layerIndexByName = new HashMap<>();
    /**
     * One name-to-type map per slot, filled as widgets are created; the type decides how each
     * later command casts the view it finds by name.
     */
    private HashMap<String, ViewType>[] viewTypes = new HashMap[32];

    /**
     * Returns the same object on every call after the first, which creates it.
     */
    public static NativeLayoutManager getInstance() {
        if (instance == null) {
            instance = new NativeLayoutManager();
        }
        return instance;
    }

    protected NativeLayoutManager() {
        this.handler = new Handler(Looper.getMainLooper());
        viewFactory = ItemLayoutFactory.create(AssistUtils.getContext());
    }

    /**
     * Walks slots from 31 down to 1, leaving slot 0 alone, and dismisses only windows still
     * showing; the array entries themselves are left for the caller to clear.
     */
    private void dismissLayers() {
        for (int i = 31; i > 0; --i) {
            FloatWindow window = windows[i];
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        }
    }

    /**
     * Static entry that runs a pending call through the private handleRequest on the calling
     * thread.
     */
    static void runRequest(NativeLayoutManager manager, PendingCall call) {
        manager.handleRequest(call);
    }

    /**
     * 设置布局js回调的参数
     */
    private boolean setJsCallTag(LayerCommand li) {
        // Answers false when there is no current layer or no view with that name.
        if (windows[currentLayer] == null) {
            return false;
        }

        String viewName = li.viewName;
        String extra = li.value;

        View view = windows[currentLayer].findViewByTag(viewName);
        if (view == null) {
            return false;
        }

        // Only a web view keeps the value, under the tagJsCallLua key; any other found view is
        // left unchanged and the command still answers true.
        if (view instanceof X5WebView) {
            view.setTag(R.id.tagJsCallLua, extra);
        }

        return true;
    }

    /**
     * 设置布局文本
     */
    private boolean updateViewText(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;
        String content = li.value;
        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }

        // A name with no recorded type is refused, because the type decides the cast below.
        if (viewTypes[currentLayer].get(viewName) == null) {
            return false;
        }

        switch (viewTypes[currentLayer].get(viewName)) {
            case TEXT_VIEW:
            case BUTTON:
            case EDIT_TEXT: {
                ((TextView) v).setText(content);
                break;
            }
            case CHECK_BOX: {
                ((CheckBox) v).setText(content);
                break;
            }
            case RADIIO_GROUP: {
                // The button is found by an id equal to li.index; applyProperty's rebuild gives
                // each button its position as id, so index 1 reaches the second item of such a
                // group. No match answers false.
                RadioButton rb = ((RadioGroup) v).findViewById(li.index);
                if (rb != null) {
                    rb.setText(content);
                } else {
                    return false;
                }
                break;
            }
            case SPINNER: {
                Spinner s = (Spinner) v;
                // The adapter is rebuilt as an ItemAdapter of the same ItemData objects, so the
                // item colours stay, and the selection is kept.
                if (li.index >= 0 && li.index < s.getCount()) {
                    SpinnerAdapter am = s.getAdapter();
                    List<ItemData> las = new ArrayList<>();
                    for (int i = 0; i < am.getCount(); ++i) {
                        ItemData ds = (ItemData) am.getItem(i);
                        if (i == li.index) {
                            ds.text = content;
                        }
                        las.add(ds);
                    }
                    ItemAdapter sa = new ItemAdapter(s.getContext(), las);
                    // The position is read before setAdapter, because replacing the adapter resets
                    // the spinner's selection; it is applied again right after.
                    int selected = s.getSelectedItemPosition();
                    s.setAdapter(sa);
                    s.setSelection(selected);
                    sa.notifyDataSetChanged();
                } else {
                    return false;
                }
                break;
            }
            // Lines, images and web views have no text to set, so they answer false.
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取布局字体颜色
     */
    private int getViewColor(LayerCommand li) {
        // Returns 0 for every failure: no layer, an unregistered name, an unmatched radio index or
        // a type without text colour. handleRequest prints the int in hex, so 0 comes back as "0"
        // and -1 as "ffffffff".
        if (windows[currentLayer] == null) {
            return 0;
        }
        String viewName = li.viewName;
        int color;
        if (viewTypes[currentLayer].get(viewName) == null) {
            return 0;
        }

        switch (viewTypes[currentLayer].get(viewName)) {
            case TEXT_VIEW:
            case BUTTON:
            case EDIT_TEXT: {
                TextView tv = (TextView) windows[currentLayer].findViewByTag(viewName);
                color = tv.getCurrentTextColor();
                break;
            }
            case CHECK_BOX: {
                CheckBox cb = (CheckBox) windows[currentLayer].findViewByTag(viewName);
                color = cb.getCurrentTextColor();
                break;
            }
            case RADIIO_GROUP: {
                // Uses the same id-equals-index lookup as updateViewText; the view is assumed to
                // still resolve because its name passed the type check.
                RadioButton rb = ((RadioGroup) windows[currentLayer].findViewByTag(viewName)).findViewById(li.index);
                if (rb != null) {
                    color = rb.getCurrentTextColor();
                } else {
                    return 0;
                }
                break;
            }
            default: {
                return 0;
            }
        }

        return color;
    }

    /**
     * The counter is incremented before it is returned, so the first id handed out after
     * construction or reset is 0x10000 + 2. Each created view or row takes one id. The offset keeps
     * these ids above the radio items' ids, which are their indexes in the group.
     */
    private int nextLayerId() {
        layerSeq++;
        return 0x10000 + layerSeq;
    }

    /**
     * 设置点击监听
     */
    private boolean setClickListener(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;
        String extra = li.value;

        View view = windows[currentLayer].findViewByTag(viewName);
        if (view == null) {
            return false;
        }
        // The function name is kept under tagClick and this manager becomes the listener; onClick
        // treats the view's plain tag as its name. Any found view can be made clickable this way,
        // not only buttons and images, which already get the listener when created.
        view.setTag(R.id.tagClick, extra);
        view.setOnClickListener(this);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Calls out only when setClickListener stored a function name and the plain tag is a
        // non-empty name. Click callbacks pass 2 as the last argument, where change callbacks pass
        // 1. A tag that is not a String throws ClassCastException, which the catch ignores.
        Object scriptFunction = view.getTag(R.id.tagClick);
        if (scriptFunction != null) {
            try {
                String function = (String) scriptFunction;
                String viewName = (String) view.getTag();
                if (!TextUtils.isEmpty(viewName) && !TextUtils.isEmpty(function)) {
                    AssistNative.notifyCall(viewName, function, 2);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置字体颜色
     */
    private boolean setViewTextColor(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;
        int color = AssistUtils.parseColor(li.colorValue);
        // Layer names are checked first: a name that belongs to a layer recolours that layer's
        // title, current or not, so a view in the current layer with the same name cannot be
        // reached by this command.
        if (layerIndexByName.get(viewName) != null) {
            FloatWindow w = windows[layerIndexByName.get(viewName)];
            w.setTitleColor(color);
            return true;
        }

        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }
        // A view found by tag but not registered in viewTypes, such as a row, has no text colour.
        if (viewTypes[currentLayer].get(viewName) == null) {
            return false;
        }
        switch (viewTypes[currentLayer].get(viewName)) {
            case TEXT_VIEW:
            case BUTTON:
            case EDIT_TEXT: {
                ((TextView) v).setTextColor(color);
                break;
            }
            case CHECK_BOX: {
                ((CheckBox) v).setTextColor(color);
                break;
            }
            case RADIIO_GROUP: {
                RadioButton rb = ((RadioGroup) v).findViewById(li.index);
                if (rb != null) {
                    rb.setTextColor(color);
                } else {
                    return false;
                }
                break;
            }
            // Spinner items carry their own colour in ItemData, so the item at li.index is
            // recoloured in place and the adapter redraws. An adapter that is not an ItemAdapter
            // throws; that is logged and the command still answers true.
            case SPINNER: {
                if (li.index >= 0 && li.index < ((Spinner) v).getCount()) {
                    try {
                        ItemAdapter ia = (ItemAdapter) ((Spinner) v).getAdapter();
                        ItemData item = (ItemData) ia.getItem(li.index);
                        item.color = color;
                        ia.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.i("NX", e.toString());
                    }
                } else {
                    return false;
                }
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Colours the header of the named layer's window, which need not be current; the name comes
     * from li.layerName and an unknown layer answers false. Unlike most setters it does not
     * require a current layer.
     */
    private boolean setLayerTint(LayerCommand li) {
        String viewName = li.layerName;
        String hexColor = li.colorValue;

        if (layerIndexByName.get(viewName) == null) {
            return false;
        }

        int color = AssistUtils.parseColor(hexColor);
        FloatWindow w = windows[layerIndexByName.get(viewName)];
        w.setHeaderBackground(color);
        return true;
    }

    /**
     * 设置变值监听
     */
    private boolean setChangeListener(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;
        String callback = li.value;

        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }

        // The callback goes under tagChange for every found view, even types that get no listener
        // below, and the command answers true either way.
        ViewType type = viewTypes[currentLayer].get(viewName);
        v.setTag(R.id.tagChange, callback);

        if (type == ViewType.EDIT_TEXT) {
            // EditText changes are reported by the watcher attached when it is created
        } else if (type == ViewType.CHECK_BOX) {
            // Check boxes and radio groups get a fresh listener object each time, replacing the
            // previous one; spinners get this manager again, which they already have from
            // creation.
            final CheckBoxChangeListener listener = new CheckBoxChangeListener(this);
            ((CheckBox) v).setOnCheckedChangeListener(listener);
        } else if (type == ViewType.RADIIO_GROUP) {
            final RadioChangeListener listener = new RadioChangeListener(this);
            ((RadioGroup) v).setOnCheckedChangeListener(listener);
        } else if (type == ViewType.SPINNER) {
            ((Spinner) v).setOnItemSelectedListener(this);
        }
        return true;
    }

    private boolean setViewInputType(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;

        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }

        // Only edit texts accept this; li.index is passed straight to setInputType as the
        // InputType flag value.
        if (viewTypes[currentLayer].get(viewName) != ViewType.EDIT_TEXT) {
            return false;
        }

        ((EditText) v).setInputType(li.index);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The spinner carries both the callback name under tagChange and its own name as plain
        // tag; without a stored callback a selection is ignored. The position i is not passed on.
        Object scriptFunction = adapterView.getTag(R.id.tagChange);
        if (scriptFunction != null) {
            String function = (String) scriptFunction;
            String viewName = (String) adapterView.getTag();
            if (!TextUtils.isEmpty(viewName) && !TextUtils.isEmpty(function)) {
                AssistNative.notifyCall(viewName, function, 1);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Attached to each edit text when it is created. The name is fixed then, but the callback is
     * read from tagChange on every edit, so setChangeListener can add or change it later without
     * touching the watcher.
     */
    private class EditTextWatcher implements TextWatcher {
        private String viewName = null;
        private EditText editText = null;

        public EditTextWatcher(EditText editText, String viewName) {
            this.viewName = viewName;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // afterTextChanged also fires for text set from code, so updateViewText, applyProperty
            // and restoreState on an edit text with a callback report a change as well.
            Object listener = editText.getTag(R.id.tagChange);
            if (!TextUtils.isEmpty(viewName) && listener != null) {
                String function = (String) listener;
                if (!TextUtils.isEmpty(function)) {
                    AssistNative.notifyCall(viewName, function, 1);
                }
            }
        }
    }

    private boolean setGravity(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;

        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }
        // The params are cast to LinearLayout.LayoutParams, so the view must sit in a
        // LinearLayout; li.gravity positions the view inside that parent, and setLayoutParams
        // makes the parent lay it out again.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
        param.gravity = li.gravity;
        v.setLayoutParams(param);
        return true;
    }

    private boolean setViewBackground(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        // The name comes from li.layerName. A layer name sets that layer's content background, and
        // any exception on that path answers false.
        String viewName = li.layerName;
        if (layerIndexByName.get(viewName) != null) {
            try {
                int color = AssistUtils.parseColor(li.colorValue);
                FloatWindow w = windows[layerIndexByName.get(li.layerName)];
                w.setContentBackground(color);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }
        int color = AssistUtils.parseColor(li.colorValue);
        // Buttons get a new GradientDrawable filled with the colour and rounded by 5 dp, which at
        // 480 dpi is 5 * 480 / 160 = 15 px; it replaces the button's previous background drawable.
        if (viewTypes[currentLayer].get(viewName) == ViewType.BUTTON) {
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setColor(color);
            bgShape.setCornerRadius(dpToPx(5));
            v.setBackground(bgShape);
        } else {
            // Spinners keep their background; every other non-button type gets a flat colour, and
            // any found view answers true.
            if (viewTypes[currentLayer].get(viewName) != ViewType.SPINNER) {
                v.setBackgroundColor(color);
            }

            if (viewTypes[currentLayer].get(viewName) == ViewType.TEXT_VIEW || viewTypes[currentLayer].get(viewName) == ViewType.EDIT_TEXT) {
                v.setBackgroundColor(color);
            }
        }
        return true;
    }

    private boolean setViewPadding(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;
        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }
        // The values are raw pixels with no dp conversion, so the same numbers give less space on
        // denser screens.
        v.setPadding(li.paddingLeft, li.paddingTop, li.paddingRight, li.paddingBottom);
        return true;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates toward zero: 5 dp at 440 dpi is
     * 5 * 2.75 = 13.75, giving 13 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = AssistUtils.getContext().getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Each command number is accepted only when the named view's recorded type matches it; any
     * other pairing, and any unknown command number, answers false.
     */
    private boolean applyProperty(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;

        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }

        if (li.command == 271) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.TEXT_VIEW) {
                TextView tv = (TextView) v;
                tv.setText(li.value);
                // A new LayoutParams object replaces the old one here and in the edit text,
                // button, web view and line cases, so gravity or margins set earlier on the view
                // are dropped.
                tv.setLayoutParams(new LinearLayout.LayoutParams(li.width, li.height));
            } else {
                return false;
            }
        } else if (li.command == 272) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.EDIT_TEXT) {
                EditText tv = (EditText) v;
                tv.setText(li.value);
                tv.setLayoutParams(new LinearLayout.LayoutParams(li.width, li.height));
            } else {
                return false;
            }
        } else if (li.command == 294) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.BUTTON) {
                Button tv = (Button) v;
                tv.setText(li.value);
                tv.setLayoutParams(new LinearLayout.LayoutParams(li.width, li.height));
            } else {
                return false;
            }
        } else if (li.command == 274) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.CHECK_BOX) {
                CheckBox tv = (CheckBox) v;
                tv.setChecked(li.flag);
                tv.setText(li.value);
                // The check box keeps its params object and only its size fields change, so
                // gravity set earlier survives, unlike the text cases.
                tv.getLayoutParams().width = li.width;
                tv.getLayoutParams().height = li.height;
            } else {
                return false;
            }
        } else if (li.command == 270) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.IMAGE_VIEW) {
                ImageView tv = (ImageView) v;
                // The image also keeps its params, resized in place, and loads the picture from
                // li.filePath as a file URI.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
                param.width = li.width;
                param.height = li.height;
                tv.setLayoutParams(param);
                tv.setImageURI(Uri.fromFile(new File(li.filePath)));
            } else {
                return false;
            }
        } else if (li.command == 269) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.WEB_VIEW) {
                String url = li.webUrl;
                if (!url.startsWith("file:///") && !url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                try {
                    X5WebView tv = (X5WebView) v;
                    tv.loadUrl(url);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(li.width, li.height));
                } catch (Exception e) {
                }
            } else {
                return false;
            }
        } else if (li.command == 275) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.RADIIO_GROUP) {
                RadioGroup rg = (RadioGroup) v;
                // flag true lays the buttons out side by side and false stacks them. The check is
                // cleared before the old buttons are removed, and every button is then rebuilt
                // from li.items.
                if (li.flag) {
                    rg.setOrientation(RadioGroup.HORIZONTAL);
                } else {
                    rg.setOrientation(RadioGroup.VERTICAL);
                }
                rg.clearCheck();
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
                param.width = li.width;
                param.height = li.height;
                rg.setLayoutParams(param);
                rg.removeAllViews();
                List<String> items = li.items;
                for (int i = 0; i < items.size(); i++) {
                    RadioButton radio = (RadioButton) LayoutInflater.from(AssistUtils.getContext()).inflate(R.layout.ui_radio_button, null);
                    // Each new button's id is its position, which is how updateViewText,
                    // getViewText, getViewColor and restoreState reach it by index.
                    radio.setId(i);
                    radio.setText(items.get(i));
                    radio.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    radio.setPadding(0, dpToPx(5), 0, dpToPx(5));
                    Drawable btnDrawable = AssistUtils.getContext().getResources().getDrawable(R.drawable.selector_radio_button);
                    // The indicator drawable gets fixed 50 by 50 pixel bounds, not scaled by
                    // density, and is placed left of the text.
                    btnDrawable.setBounds(0, 0, 50, 50);
                    radio.setCompoundDrawables(btnDrawable, null, null, null);
                    rg.addView(radio);
                }
                int selectIndex = 0;
                // An index out of range selects the first button; an empty group has none.
                if (li.index >= 0 && li.index < rg.getChildCount()) {
                    selectIndex = li.index;
                }
                RadioButton btn = rg.findViewById(selectIndex);
                if (btn != null) {
                    btn.setChecked(true);
                }
            } else {
                return false;
            }
        } else if (li.command == 273) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.SPINNER) {
                Spinner spinner = (Spinner) v;
                ViewGroup.LayoutParams prams = spinner.getLayoutParams();
                if (prams != null) {
                    int width = li.width, height = li.height;
                    // WRAP_CONTENT is -2 and MATCH_PARENT is -1, so any size below -2 is raised to
                    // wrap content: -5 becomes -2, while -1 and values of 0 or more pass through.
                    if (width < ViewGroup.LayoutParams.WRAP_CONTENT) {
                        width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    if (height < ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    prams.width = width;
                    prams.height = height;
                    spinner.setLayoutParams(prams);
                }
                // Items are rebuilt with the default colour, so colours set earlier through
                // setViewTextColor are lost.
                List<ItemData> lis = new ArrayList<>();
                for (int i = 0; i < li.items.size(); i++) {
                    ItemData ld = new ItemData();
                    ld.color = 0xFF333333;
                    ld.text = li.items.get(i);
                    lis.add(ld);
                }
                final ItemAdapter adapter = new ItemAdapter(spinner.getContext(), lis);
                spinner.setAdapter(adapter);
                int selectIndex = 0;
                if (li.index >= 0 && li.index < adapter.getCount()) {
                    selectIndex = li.index;
                }
                // The chosen index is recorded as a tag and applied after layout. Any index out of
                // range falls back to 0, for example index 5 with 3 items selects 0.
                spinner.setTag(R.id.tagSpinner, selectIndex);
                spinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerItemsSelectListener(this, spinner, selectIndex));
            } else {
                return false;
            }
        } else if (li.command == 296) {
            if (viewTypes[currentLayer].get(viewName) == ViewType.LINE) {
                LinearLayout ll = (LinearLayout) v;
                ll.setLayoutParams(new LinearLayout.LayoutParams(li.width, li.height));
            } else {
                return false;
            }
        } else if (li.command == 286) {
            // enable or disable the view
            if (viewTypes[currentLayer].get(viewName) != ViewType.RADIIO_GROUP) {
                // Edit texts are toggled through focusability rather than the enabled flag, and
                // isViewEnabled reads the same property back.
                if (viewTypes[currentLayer].get(viewName) != ViewType.EDIT_TEXT) {
                    v.setEnabled(li.enabled);
                } else {
                    EditText et = (EditText) v;
                    et.setFocusable(li.enabled);
                    et.setFocusableInTouchMode(li.enabled);
                }
            } else {
                // Disabling a ViewGroup does not reach its children, so each radio button is
                // toggled as well.
                v.setEnabled(li.enabled);
                RadioGroup rg = (RadioGroup) v;
                for (int i = 0; i < rg.getChildCount(); i++) {
                    View tv = rg.getChildAt(i);
                    tv.setEnabled(li.enabled);
                }
            }
        } else if (li.command == 278) {
            // 2 = invisible, 3 = gone, anything else = visible
            int state = li.visibilityState;
            switch (state) {
                case 1: {
                    v.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    v.setVisibility(View.INVISIBLE);
                    break;
                }
                case 3: {
                    v.setVisibility(View.GONE);
                    break;
                }
                default: {
                    v.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Works on any named layer, current or not; errors while setting the title are ignored and the
     * command still answers true.
     */
    private boolean setLayerTitle(LayerCommand li) {
        if (layerIndexByName.get(li.layerName) == null) {
            return false;
        }
        try {
            FloatWindow w = windows[layerIndexByName.get(li.layerName)];
            w.setTitle(li.value);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 重置工作空间
     */
    final void reset() {
        // Windows are dismissed before their slots are nulled, since after that nothing here
        // refers to them any more.
        dismissLayers();
        // Slot 0 is restored as the current layer, and numbering restarts at 0x10000 + 2 on the
        // next nextLayerId.
        currentLayer = 0;
        layerSeq = 1;
        layerIndexByName.clear();
        for (int i = 0; i < windows.length; ++i) {
            windows[i] = null;
            // Type maps are emptied but kept; openLayout installs a new map in any slot it fills
            // anyway.
            if (viewTypes[i] != null) {
                viewTypes[i].clear();
            }
        }
    }

    private boolean setViewTextSize(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }

        String viewName = li.viewName;
        int size = li.textSize;
        // A negative size falls back to 14. Sizes are always applied in sp, so they follow the
        // user's font scale.
        if (size < 0) {
            size = 14;
        }

        // A name that belongs to an existing layer window is refused, so layers have no text size
        // through this command.
        if (layerIndexByName.get(viewName) != null && windows[layerIndexByName.get(viewName)] != null) {
            return false;
        }

        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }

        if (viewTypes[currentLayer].get(viewName) == null) {
            return false;
        }

        switch (viewTypes[currentLayer].get(viewName)) {
            case TEXT_VIEW:
            case BUTTON:
            case EDIT_TEXT: {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                break;
            }
            case CHECK_BOX: {
                ((CheckBox) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                break;
            }
            case RADIIO_GROUP: {
                RadioGroup group = (RadioGroup) v;
                // Every child of the group is cast to RadioButton and resized; the group itself
                // has no text.
                for (int i = 0; i < group.getChildCount(); ++i) {
                    ((RadioButton) group.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                }
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Closes a layer by name directly on the calling thread, without going through the handler.
     */
    static boolean closeLayer(NativeLayoutManager manager, String layerName) {
        return manager.closeLayout(layerName);
    }

    /**
    * 获取文本
    */ private String getViewText(LayerCommand li) {
        // Answers an empty string for no layer, an unregistered name, an out-of-range spinner
        // index or a type without text.
        if (windows[currentLayer] == null) {
            return "";
        }
        String viewName = li.viewName;
        String content = "";
        if (viewTypes[currentLayer].get(viewName) == null) {
            return "";
        }

        switch (viewTypes[currentLayer].get(viewName)) {
            case TEXT_VIEW:
            case BUTTON:
            case EDIT_TEXT: {
                TextView tv = (TextView) windows[currentLayer].findViewByTag(viewName);
                content = tv.getText().toString();
                break;
            }
            case CHECK_BOX: {
                CheckBox cb = (CheckBox) windows[currentLayer].findViewByTag(viewName);
                content = cb.getText().toString();
                break;
            }
            case RADIIO_GROUP: {
                RadioButton rb = ((RadioGroup) windows[currentLayer].findViewByTag(viewName)).findViewById(li.index);
                if (rb != null) {
                    content = rb.getText().toString();
                } else {
                    // An index matching no radio button answers the literal text "false" rather
                    // than an empty string.
                    return "false";
                }
                break;
            }
            case SPINNER: {
                Spinner tv = (Spinner) windows[currentLayer].findViewByTag(viewName);
                if (li.index >= 0 && li.index < tv.getCount()) {
                    // Spinner items are ItemData objects, so the text comes from their text field,
                    // not from the item view.
                    content = ((ItemData) tv.getItemAtPosition(li.index)).text;
                } else {
                    return "";
                }
                break;
            }
            default: {
                return "";
            }
        }

        return content;
    }

    /**
     * 获取控件序列化字符串
     */
    private String getViewState(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return "S";
        }
        String viewName = li.viewName;
        String content = "";
        if (viewTypes[currentLayer].get(viewName) == null) {
            return "S";
        }

        switch (viewTypes[currentLayer].get(viewName)) {
            case TEXT_VIEW:
            case BUTTON:
            case EDIT_TEXT: {
                TextView tv = (TextView) windows[currentLayer].findViewByTag(viewName);
                content = "S" + tv.getText().toString();
                break;
            }
            case CHECK_BOX: {
                CheckBox cb = (CheckBox) windows[currentLayer].findViewByTag(viewName);
                content = "B" + Boolean.toString(cb.isChecked());
                break;
            }
            case RADIIO_GROUP: {
                RadioGroup rb = (RadioGroup) windows[currentLayer].findViewByTag(viewName);
                // A group with nothing checked gives "I-1", since getCheckedRadioButtonId returns
                // -1 then.
                content = "I" + rb.getCheckedRadioButtonId();
                break;
            }
            case SPINNER: {
                Spinner tv = (Spinner) windows[currentLayer].findViewByTag(viewName);
                // Once tagSpinner holds a position, that value is returned instead of the live
                // selection; nothing in this class removes the tag.
                int position = tv.getTag(R.id.tagSpinner) != null ? (int) tv.getTag(R.id.tagSpinner) : tv.getSelectedItemPosition();
                content = "I" + position;
                break;
            }
            default: {
                return "S";
            }
        }

        return content;
    }

    /**
     * Posts a LayoutRunnable to the main thread and returns at once, without waiting as dispatch
     * does.
     */
    public void refreshLayout() {
        handler.post(new LayoutRunnable(this));
    }

    /**
     * Runs a command on the main thread and blocks until its result is ready.
     */
    public String dispatch(String input) {
        // Must be called off the main thread, because the main looper has to be free to run the
        // posted command while this thread waits.
        PendingCall call = new PendingCall();
        call.input = input;
        call.result = "";
        call.done = false;
        handler.post(new PendingCallRunnable(this, call));
        // done is tested under the call's lock, so if the main thread already finished and
        // notified, the wait is skipped instead of blocking for good. An interrupted wait returns
        // whatever result is set, the empty string if the command had not finished.
        synchronized (call) {
            try {
                if (!call.done) {
                    call.wait();
                }
            } catch (Exception e) {
            }
        }
        return call.result;
    }

    /**
     * Carries one command string in and its answer out; handleRequest writes result and done, and
     * dispatch reads them, each while holding this object's lock.
     */
    class PendingCall {
        String input = null;
        String result = null;
        boolean done;

        private PendingCall() {
        }
    }


    private boolean closeLayout(String layerName) {
        Log.i("NX", "doCloseLayout:" + layerName);
        // Returns false for an unknown or already hidden layer. The dismissed window stays in its
        // slot and its name stays mapped, so showLayer can display it again.
        if (layerIndexByName.get(layerName) == null) {
            return false;
        }

        // This assumes the name maps to a slot that is still filled.
        if (!windows[layerIndexByName.get(layerName)].isShowing()) {
            return false;
        }

        windows[layerIndexByName.get(layerName)].dismiss();
        // Only closing the current layer moves currentLayer: it steps down past empty slots and
        // stops at 0. With layers in slots 1 and 2, closing 2 makes 1 current, while closing 1
        // leaves 2 current.
        if (layerIndexByName.get(layerName) == currentLayer) {
            currentLayer = currentLayer - 1;
            while (currentLayer > 0 && windows[currentLayer] == null) {
                currentLayer = currentLayer - 1;
            }
            if (currentLayer < 0) {
                currentLayer = 0;
            }
        } else {
            return true;
        }
        return true;
    }

    private int getVisibility(LayerCommand li) {
        FloatWindow layer = windows[currentLayer];
        if (layer == null) {
            return 0;
        }

        String viewName = li.viewName;
        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return 0;
        }

        int visibility = 0;

        // Visible maps to 0, invisible to 2 and gone to 3; no layer or no view also gives 0. The
        // setter under command 278 treats 0, like any unlisted value, as visible.
        switch (v.getVisibility()) {
            case View.VISIBLE:
                visibility = 0;
                break;
            case View.INVISIBLE:
                visibility = 2;
                break;
            case View.GONE:
                visibility = 3;
                break;
        }
        return visibility;
    }


    private void openLayout(String layerName, int windowWidth, int windowHeight) {
        // Always takes the slot above the current one, even for a name already in use; the name is
        // remapped to the new slot and the older window stays where it was. With slot 31 current,
        // the next open indexes past the 32-entry arrays and throws.
        currentLayer = currentLayer + 1;
        windows[currentLayer] = viewFactory.createWindow(layerName, windowWidth, windowHeight);
        layerIndexByName.put(layerName, currentLayer);
        viewTypes[currentLayer] = new HashMap<>();
        windows[currentLayer].setExitListener(new LayerCloseListener(this, layerName));
        windows[currentLayer].setConfirmListener(new LayerEventListener(this, layerName));
    }


    /**
     * The window is shown only if hidden; flag 1 passes true to show and any other value false.
     * Errors are ignored, and any known name answers true.
     */
    private boolean showLayer(String layerName, int flag) {
        if (layerIndexByName.get(layerName) == null) {
            return false;
        }
        try {
            FloatWindow window = windows[layerIndexByName.get(layerName)];
            if (!window.isShowing()) {
                window.show(flag == 1);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Stores the value as the named window's tag; a known name answers true even if that throws.
     */
    private boolean setLayerData(String layerName, String data) {
        if (layerIndexByName.get(layerName) == null) {
            return false;
        }
        try {
            FloatWindow w = windows[layerIndexByName.get(layerName)];
            w.setTag(data);
        } catch (Exception e) {
        }
        return true;
    }

    private boolean isViewEnabled(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        String viewName = li.viewName;

        View v = windows[currentLayer].findViewByTag(viewName);
        if (v == null) {
            return false;
        }
        boolean enabled = v.isEnabled();
        // Edit texts report focusability, matching how applyProperty toggles them, so setting and
        // querying agree for every type.
        if (viewTypes[currentLayer].get(viewName) == ViewType.EDIT_TEXT) {
            enabled = ((EditText) v).isFocusable();
        }
        return enabled;
    }

    private String snapshotState() throws JSONException, IOException {
        // Builds the same JSON object saveState writes, keyed by view name, and returns it as a
        // string; with no current layer the answer is an empty string.
        if (windows[currentLayer] == null) {
            return "";
        }
        JSONObject state = new JSONObject();
        Iterator itor = viewTypes[currentLayer].entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, ViewType> item = (Map.Entry) itor.next();
            String cid = item.getKey();
            ViewType vt = item.getValue();
            // Types are grouped by enum position: every type declared no later than BUTTON is read
            // as a TextView, so this depends on ViewType's declaration order. Types matching none
            // of the branches are left out.
            if (vt.ordinal() <= ViewType.BUTTON.ordinal()) {
                state.put(cid, ((TextView) windows[currentLayer].findViewByTag(cid)).getText().toString());
            } else if (vt.ordinal() == ViewType.CHECK_BOX.ordinal()) {
                state.put(cid, ((CheckBox) windows[currentLayer].findViewByTag(cid)).isChecked());
            } else if (vt.ordinal() == ViewType.RADIIO_GROUP.ordinal()) {
                // The checked button id is stored, -1 when nothing is checked; a spinner stores
                // its tagSpinner position when set, else its live selection.
                state.put(cid, ((RadioGroup) windows[currentLayer].findViewByTag(cid)).getCheckedRadioButtonId());
            } else if (vt.ordinal() == ViewType.SPINNER.ordinal()) {
                Spinner mSpinner = (Spinner) windows[currentLayer].findViewByTag(cid);
                int pos = (mSpinner.getTag(R.id.tagSpinner) != null) ? (int) mSpinner.getTag(R.id.tagSpinner) : mSpinner.getSelectedItemPosition();
                state.put(cid, pos);
            }
        }
        return state.toString();
    }

    private void restoreState(String path) throws JSONException, IOException {
        // Slot 0 never gets a type map from openLayout, so when no layer has been opened,
        // including right after reset, this returns before reading the file.
        if (viewTypes[currentLayer] == null) {
            return;
        }
        // The whole file is read as UTF-8 and parsed before anything changes, so a missing file or
        // malformed JSON throws with no effect; a value of the wrong kind throws partway, leaving
        // earlier keys applied.
        JSONObject stateJson = new JSONObject(FileUtils.readFileToString(new File(path), "UTF-8"));
        Iterator<String> itor = stateJson.keys();
        while (itor.hasNext()) {
            String cid = itor.next();
            // Keys with no widget of that name in the current layer are skipped, so a file saved
            // from another layer restores only the names both share.
            if (viewTypes[currentLayer].get(cid) == null) {
                continue;
            }
            ViewType vt = viewTypes[currentLayer].get(cid);
            if (vt.ordinal() <= ViewType.BUTTON.ordinal()) {
                ((TextView) windows[currentLayer].findViewByTag(cid)).setText(stateJson.getString(cid));
            } else if (vt.ordinal() == ViewType.CHECK_BOX.ordinal()) {
                ((CheckBox) windows[currentLayer].findViewByTag(cid)).setChecked(stateJson.getBoolean(cid));
            } else if (vt.ordinal() == ViewType.RADIIO_GROUP.ordinal()) {
                RadioGroup rg = (RadioGroup) windows[currentLayer].findViewByTag(cid);
                // Radio buttons are given ids 0..n-1 by applyProperty, so an id below the child
                // count maps to a button. A group saved with nothing checked is stored as -1.
                if (stateJson.getInt(cid) >= 0 && stateJson.getInt(cid) < rg.getChildCount()) {
                    ((RadioButton) rg.findViewById(stateJson.getInt(cid))).setChecked(true);
                }
            } else if (vt.ordinal() == ViewType.SPINNER.ordinal()) {
                Spinner mSpinner = (Spinner) windows[currentLayer].findViewByTag(cid);
                Log.i("NX", "spinner:" + mSpinner + ";" + cid);
                // The position is stored under tagSpinner and applied after the next layout by a
                // SpinnerRestoreSelectListener, the same way applyProperty handles a new spinner.
                if (stateJson.getInt(cid) < mSpinner.getCount()) {
                    int pos = stateJson.getInt(cid);
                    mSpinner.setTag(R.id.tagSpinner, pos);
                    mSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new SpinnerRestoreSelectListener(this, mSpinner, pos));
                }
            }
        }
    }

    /**
     * Writes the current layer's widget values to path as one JSON object: strings for text types,
     * booleans for check boxes, numbers for radio ids and spinner positions. With no current layer
     * nothing is written, yet the command still answers true.
     */
    private void saveState(String path) throws JSONException, IOException {
        if (windows[currentLayer] == null) {
            return;
        }
        JSONObject state = new JSONObject();
        Iterator itor = viewTypes[currentLayer].entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, ViewType> item = (Map.Entry) itor.next();
            String cid = item.getKey();
            ViewType vt = item.getValue();
            if (vt.ordinal() <= ViewType.BUTTON.ordinal()) {
                state.put(cid, ((TextView) windows[currentLayer].findViewByTag(cid)).getText().toString());
            } else if (vt.ordinal() == ViewType.CHECK_BOX.ordinal()) {
                state.put(cid, ((CheckBox) windows[currentLayer].findViewByTag(cid)).isChecked());
            } else if (vt.ordinal() == ViewType.RADIIO_GROUP.ordinal()) {
                state.put(cid, ((RadioGroup) windows[currentLayer].findViewByTag(cid)).getCheckedRadioButtonId());
            } else if (vt.ordinal() == ViewType.SPINNER.ordinal()) {
                Spinner mSpinner = (Spinner) windows[currentLayer].findViewByTag(cid);
                // A spinner that no longer resolves by name is left out instead of failing the
                // whole save.
                if (mSpinner != null) {
                    int pos = (mSpinner.getTag(R.id.tagSpinner) != null) ? (int) mSpinner.getTag(R.id.tagSpinner) : mSpinner.getSelectedItemPosition();
                    Log.i("NX", "pos=>" + pos);
                    state.put(cid, pos);
                }
            }
        }

        // Commons IO creates missing parent directories and overwrites any existing file.
        FileUtils.writeStringToFile(new File(path), state.toString(), "UTF-8");
    }

    private boolean fillParent(String viewName) {
        if (windows[currentLayer] == null) {
            return false;
        }
        // handleRequest passes li.layerName as the view name. Layer names and unregistered names
        // are refused; for a registered widget the params are cast to LinearLayout ones and both
        // sizes become MATCH_PARENT.
        if (layerIndexByName.get(viewName) != null) {
            return false;
        }

        if (viewTypes[currentLayer].get(viewName) == null) {
            return false;
        }

        View v = windows[currentLayer].findViewByTag(viewName);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(param);

        return true;
    }

    private boolean loadWebUrl(LayerCommand li) {
        if (windows[currentLayer] == null) {
            return false;
        }
        View v = windows[currentLayer].findViewByTag(li.viewName);
        if (v == null) {
            return false;
        }

        // Unlike command 269, the URL is loaded exactly as given with no scheme added; a found
        // view that is not a web view is left alone and still answers true.
        if (v instanceof X5WebView) {
            try {
                ((X5WebView) v).loadUrl(li.value);
            } catch (Exception e) {
            }
        }

        return true;
    }

    private boolean setGroupVisibility(String pageTag, String groupId, int visibility) {
        // Answers true whenever a current layer exists, even if the window throws; handleRequest
        // answers true for this command regardless.
        if (windows[currentLayer] != null) {
            try {
                windows[currentLayer].setGroupVisibility(pageTag, groupId, visibility);
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    private void handleRequest(PendingCall call) {
        String input = call.input;
        String output = "";
        // A command that fails to parse, or a number with no branch below, leaves output as the
        // empty string, which is still published to the waiting caller at the end.
        LayerCommand li = LayerCommand.fromJson(input);
        if (li != null) {
            if (li.command == 305) {
                setGroupVisibility(li.layerName, li.viewName, li.visibilityState);
                output = "true";
            } else if (li.command == 256) {
                openLayout(li.layerName, li.width, li.height);
                output = "true";
            } else if (li.command == 288) {
                // li.index carries the show flag, where 1 passes true to the window's show.
                output = Boolean.toString(showLayer(li.layerName, li.index));
            } else if (li.command == 289) {
                // The close result is dropped, so this command answers true even for an unknown or
                // hidden layer.
                closeLayout(li.layerName);
                output = "true";
            } else if (li.command == 295) {
                output = Boolean.toString(setLayerData(li.layerName, li.value));
            } else if (li.command == 293) {
                output = Boolean.toString(setClickListener(li));
            } else if (li.command == 303) {
                output = Boolean.toString(setChangeListener(li));
            } else if (li.command == 306) {
                output = Boolean.toString(setJsCallTag(li));
            } else if (li.command == 307) {
                output = Boolean.toString(loadWebUrl(li));
            } else if (li.command == 257) {
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    // Rows and tab groups take a fresh id from nextLayerId; tabs are added with -1
                    // as their width argument and the requested height.
                    windows[currentLayer].addRow(nextLayerId(), li.viewName, li.layerName, li.width, li.height, li.value);
                    output = "true";
                }
            } else if (li.command == 258) {
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    windows[currentLayer].addTab(li.viewName, -1, li.height);
                    output = "true";
                }
            } else if (li.command == 259) {
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    boolean ok = windows[currentLayer].addTabGroup(nextLayerId(), li.viewName, li.layerName, li.value);
                    output = Boolean.toString(ok);
                }
            } else if (li.command == 260) {
                // create button
                if (windows[currentLayer] == null) {
                    // With no current layer this command answers an empty string instead of false;
                    // done is set to true again in the final block before notifying.
                    call.done = false;
                    output = "";
                } else {
                    Button tv = viewFactory.createButton(nextLayerId(), li.viewName, li.value, li.width, li.height);
                    // Each widget's name is recorded in the current layer's type map before the
                    // widget joins the tab named by li.layerName; reusing a name overwrites its
                    // recorded type.
                    viewTypes[currentLayer].put(li.viewName, ViewType.BUTTON);
                    // Buttons and image views get this manager as click listener at creation, but
                    // onClick stays silent until setClickListener stores a function name.
                    tv.setOnClickListener(this);
                    windows[currentLayer].addViewToTab(tv, li.layerName);
                    output = "true";
                }
            } else if (li.command == 261) {
                // create edit text
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    EditText tv = viewFactory.createEditText(nextLayerId(), li.viewName, li.value, li.width, li.height);
                    viewTypes[currentLayer].put(li.viewName, ViewType.EDIT_TEXT);
                    windows[currentLayer].addViewToTab(tv, li.layerName);
                    // The watcher is added after the view is built and placed, so the initial text
                    // from creation is not reported.
                    tv.addTextChangedListener(new EditTextWatcher(tv, li.viewName));
                    output = "true";
                }
            } else if (li.command == 262) {
                // create text view
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    TextView tv = viewFactory.createTextView(nextLayerId(), li.viewName, li.value, li.width, li.height);
                    viewTypes[currentLayer].put(li.viewName, ViewType.TEXT_VIEW);
                    windows[currentLayer].addViewToTab(tv, li.layerName);
                    output = "true";
                }
            } else if (li.command == 263) {
                // create check box
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    CheckBox tv = viewFactory.createCheckBox(nextLayerId(), li.viewName, li.value, li.width, li.height, li.flag);
                    viewTypes[currentLayer].put(li.viewName, ViewType.CHECK_BOX);
                    windows[currentLayer].addViewToTab(tv, li.layerName);
                    output = "true";
                }
            } else if (li.command == 264) {
                // create radio group
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    RadioGroup rg = viewFactory.createRadioGroup(nextLayerId(), li.viewName, li.items, li.index, li.width, li.height, li.flag);
                    viewTypes[currentLayer].put(li.viewName, ViewType.RADIIO_GROUP);
                    windows[currentLayer].addViewToTab(rg, li.layerName);
                    output = "true";
                }
            } else if (li.command == 265) {
                // create spinner
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    List<ItemData> lis = new ArrayList<>();
                    for (int i = 0; i < li.items.size(); i++) {
                        ItemData ld = new ItemData();
                        ld.text = li.items.get(i);
                        // Spinner items start with the same fixed colour applyProperty uses, and
                        // the spinner gets this manager as its selection listener right away.
                        ld.color = 0xFF333333;
                        lis.add(ld);
                    }
                    Spinner tv = viewFactory.createSpinner(nextLayerId(), li.viewName, lis, li.index, li.width, li.height);
                    viewTypes[currentLayer].put(li.viewName, ViewType.SPINNER);
                    windows[currentLayer].addViewToTab(tv, li.layerName);
                    tv.setOnItemSelectedListener(this);
                    output = "true";
                }
            } else if (li.command == 266) {
                // create line
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    LinearLayout tv = viewFactory.createLine(nextLayerId(), li.viewName, li.width, li.height);
                    viewTypes[currentLayer].put(li.viewName, ViewType.LINE);
                    windows[currentLayer].addViewToTab(tv, li.layerName);
                    output = "true";
                }
            } else if (li.command == 267) {
                // create image view
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    ImageView tv = viewFactory.createImageView(nextLayerId(), li.viewName, li.width, li.height, li.filePath);
                    viewTypes[currentLayer].put(li.viewName, ViewType.IMAGE_VIEW);
                    tv.setOnClickListener(this);
                    windows[currentLayer].addViewToTab(tv, li.layerName);
                    output = "true";
                }
            } else if (li.command == 268) {
                // create web view
                if (windows[currentLayer] == null) {
                    output = "false";
                } else {
                    X5WebView tv = viewFactory.createWebView(AssistUtils.getContext(), nextLayerId(), li.viewName, li.width, li.height, li.webUrl);
                    viewTypes[currentLayer].put(li.viewName, ViewType.WEB_VIEW);
                    windows[currentLayer].addViewToTab(tv, li.layerName);
                    output = "true";
                }
            } else if (li.command == 294 || li.command == 269 || li.command == 270
                    || li.command == 271 || li.command == 273 || li.command == 272
                    || li.command == 274 || li.command == 275 || li.command == 286
                    || li.command == 278 || li.command == 296) {
                // All these property commands share applyProperty, which checks the command
                // against the widget's recorded type.
                if (applyProperty(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 282) {
                if (fillParent(li.layerName)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 285) {
                if (setViewPadding(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 297) {
                if (setViewTextSize(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 302) {
                if (setViewInputType(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 277) {
                if (updateViewText(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 279) {
                if (setViewTextColor(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 280) {
                if (setLayerTint(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 283) {
                if (setGravity(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 281) {
                if (setViewBackground(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 276) {
                if (setLayerTitle(li)) {
                    output = "true";
                } else {
                    output = "false";
                }
            } else if (li.command == 298) {
                output = getViewText(li);
            } else if (li.command == 300) {
                output = isViewEnabled(li) ? "true" : "false";
            } else if (li.command == 299) {
                int color = getViewColor(li);
                // %x prints the unpadded lowercase hex of the int's bits, so a colour with a full
                // alpha byte gives eight digits and the failure value 0 gives "0".
                output = String.format("%x", color);
            } else if (li.command == 301) {
                int state = getVisibility(li);
                output = String.format("%d", state);
            } else if (li.command == 290) {
                output = getViewState(li);
            } else if (li.command == 304) {
                try {
                    // Snapshot errors collapse to an empty string, the same answer as for no
                    // current layer.
                    output = snapshotState();
                } catch (Exception e) {
                    output = "";
                }
            } else if (li.command == 291) {
                try {
                    // Restore and save both report exceptions as false; only the restore path logs
                    // them.
                    restoreState(li.filePath);
                    output = "true";
                } catch (Exception e) {
                    Log.i("NX", e.toString());
                    output = "false";
                }
            } else if (li.command == 292) {
                try {
                    saveState(li.filePath);
                    output = "true";
                } catch (Exception e) {
                    output = "false";
                }
            }
        }

        // done is set and notify is called while holding the call's lock, the same lock dispatch
        // holds while testing done, so the waiting thread wakes whether it began waiting before or
        // after this point.
        synchronized (call) {
            call.result = output;
            try {
                call.done = true;
                call.notify();
            } catch (Exception e) {
            }
        }
    }

}
