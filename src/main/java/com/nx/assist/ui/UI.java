/*
 * Builds a tree of declarative UI nodes and turns it into Android views; each node holds a tag, a
 * string attribute map and its child nodes. Parsed nodes are linked with addChild, which accepts
 * only certain parent and child tag pairs. getUIView then creates each node's view recursively and
 * attaches the children through a reflected addView, and onInflate applies margins, padding,
 * scaled sizes and weights afterwards. The built tree is walked depth-first to copy widget state
 * into attributes (readConfig), to push stored or JSON values into widgets (setUIConfig,
 * setUIConfigEx), and to get or set one widget's value by id (getUIValue, setUIValue), while
 * clicks and selection changes are forwarded to the WindowUI view at the root.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.xingchenguoji102622048.R;
import com.nx.assist.UIMgr;
import com.nx.assist.AssistUtils;
import com.nx.baseui.X5WebView;
import com.nx.baseui.ItemLayoutFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each node is the click and selection listener for the view it creates, so events it forwards
 * carry this node's "id" attribute.
 */
public class UI implements View.OnClickListener, OnItemSelectListener {
	
	/**
	 * Set by addChild through setParent; it stays null only for the root, which getRootUI relies
	 * on to stop.
	 */
	protected UI mParent = null;
	/**
	 * Chooses the widget getUIView builds and the children addChild accepts; every check is an
	 * exact, case-sensitive string compare.
	 */
	private String tag = "";
	private String assets = "";
	private String cfgpath = "";
	private Context context = null;
	/**
	 * Children in insertion order; their views are added in this order and every recursive walk
	 * follows it.
	 */
	protected List<UI> list = new ArrayList<UI>();
	/**
	 * Raw attribute text; the typed getters parse it on each call and fall back to a default on a
	 * missing or bad value.
	 */
	private Map<String, String> attrib = new HashMap<String, String>();
	private String workDir = null;
	/**
	 * Folder searched for relative image files and local web pages; it stays empty when the
	 * constructor cannot derive it.
	 */
	private String resDir = "";
	
	/**
	 * View made by the last getUIView call; it is null before that, and the config walkers skip
	 * nodes without one.
	 */
	private View mView = null;
	
	// Result holder used to hand the web view over from the UI thread
	private class Sender
	{
		/**
		 * Set before notifyAll so that a waiter arriving after the runnable has finished (for
		 * example when it ran inline) does not call wait.
		 */
		boolean bExit = false;
		public View ret = null;
	}

	/**
	 * With a config path, workDir is that path and resDir is the folder that holds assets. Without
	 * one, workDir is the folder holding assets and resDir is a fixed-name folder beside it:
	 * assets "/a/b/c/ui.xml" gives workDir "/a/b/c" and resDir "/a/b/" plus that name.
	 */
	public UI(Context context, String cfgpath, String tag, String assets) {
		super();
		this.context = context;
		this.tag = tag;
		this.cfgpath = cfgpath;
		this.assets = assets;
		if (!TextUtils.isEmpty(this.cfgpath)) {
			this.workDir = this.cfgpath;
			File file = new File(assets);
			this.resDir = file.getParent();
		} else {
			this.workDir = new File(assets).getParent();
			// When assets or workDir has no parent, new File(null) throws NullPointerException,
			// which is caught here and leaves resDir empty.
			try {
				File file = new File(this.workDir);
				file = new File(file.getParent());
				this.resDir = new File(file, "界面").getAbsolutePath();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Empty input yields left|center_vertical. Otherwise the "|" tokens are OR-ed from zero, but
	 * "center" overwrites instead of OR-ing: "top|center" gives CENTER, while "center|top" gives
	 * CENTER|TOP. Unknown tokens are ignored, so "foo" alone gives 0.
	 */
	private int getAlign(String align) {
		int gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
		if (!TextUtils.isEmpty(align)) {
			String[] item = align.split("\\|");
			gravity = 0;
			for (String value : item) {
				if (value.equals("center")) gravity = Gravity.CENTER;
				else if (value.equals("center_vertical")) gravity = gravity | Gravity.CENTER_VERTICAL;
				else if (value.equals("center_horizontal")) gravity = gravity | Gravity.CENTER_HORIZONTAL;
				else if (value.equals("left")) gravity = gravity | Gravity.LEFT;
				else if (value.equals("top")) gravity = gravity | Gravity.TOP;
				else if (value.equals("right")) gravity = gravity | Gravity.RIGHT;
				else if (value.equals("bottom")) gravity = gravity | Gravity.BOTTOM;
			}
		}
		return gravity;
	}
	
	/**
	 * Parses "left,top,right,bottom". Empty input gives null, a count other than four gives an
	 * all-zero Rect, and an unparsable part stays 0, so "5,x,5,5" gives (5,0,5,5).
	 */
	private Rect getRect(String value) {
		Rect ret = null;
		if (!TextUtils.isEmpty(value)) {
			ret = new Rect();
			String[] item = value.split(",");
			if (item.length==4) {
				int[] temp = new int[4];
				for (int i=0; i<item.length; i++) {
					try {
						temp[i] = Integer.parseInt(item[i]);
					} catch (Exception e) {
					}
				}
				ret.left = temp[0];
				ret.top = temp[1];
				ret.right = temp[2];
				ret.bottom = temp[3];
			}
		}
		return ret; 
	}

	/**
	 * Casts the root's view to WindowUI, so getUIView must already have run on a Window root; it
	 * forwards this node's id with the index and state.
	 */
	@Override
	public void OnSelectChange(int index, boolean enable) {
		WindowUI win = (WindowUI) getRootUI().getView();
		String id = this.getAttribString("id");
		win.notifyOnItemSelectEvent(id, index, enable);
	}

	public void addAttribute(String key, String value) {
		attrib.put(key, value);
	}

	/**
	 * Window accepts only Page, Page and LinearLayout accept anything except Page or Window, and
	 * the three choice groups accept only Option. The parent link is set before the check, so a
	 * rejected child still points here; null or a rejected child returns false.
	 */
	protected boolean addChild(UI child) {
		if (child != null) {
			child.setParent(this);
			String ctag = child.getTag();
			if (tag.equals("Window")){
				if (ctag.equals("Page")) {
					list.add(child);
					return true;
				}
			} else if (tag.equals("Page") || tag.equals("LinearLayout")) {
				if (!ctag.equals("Page") && !ctag.equals("Window")) {
					list.add(child);
					return true;
				}
			}
			else if (tag.equals("ComboBox") || tag.equals("CheckBoxGroup") || tag.equals("RadioGroup")) {
				if (ctag.equals("Option"))  {
					list.add(child);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true once a web view with history goes back. A WebView without history and with no
	 * children returns canGoBack's false, and a leaf of any other tag returns false.
	 */
	public boolean back() {
		boolean ret = false;
		if (getTag().compareTo("WebView") == 0) {
			X5WebView view = (X5WebView) getView();
			if (view != null) {
				ret = view.canGoBack();
				if (ret) {
					view.goBack();
					return ret;
				}
			}
		}
		// only the first child is asked
		for (UI item : list) {
			ret = item.back();
			break;
		}
		return ret;
	}
	
	protected void deleteAllChild() {
		try {
			list.clear();	
		} catch (Exception e) {
		}
	}
	
	/**
	 * Matches by identity, not equals. Breaking right after remove stops the iteration before the
	 * modified list would throw ConcurrentModificationException, which the catch would swallow
	 * anyway.
	 */
	protected void deleteItem(UI bItem) {
		try {
			for (UI item : list) {
				if (bItem == item) {
					list.remove(item);
					break;
				}
			}	
		} catch (Exception e) {
		}
	}

	public String getAssets() {
		return assets;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so any other non-empty text gives
	 * false rather than the default.
	 */
	public boolean getAttribBoolean(String key, boolean defaultValue) {
		boolean ret = defaultValue;
		try {
			String value = attrib.get(key);
			if (!TextUtils.isEmpty(value)) {
				ret = Boolean.parseBoolean(value);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Only "#" followed by hex digits is parsed, with the "#" stripped before
	 * AssistUtils.parseColor; "red", an empty value or a parse exception gives the default.
	 */
	public int getAttribColor(String key, int defaultValue) {
		int color = 0;
		try {
			String value = attrib.get(key);
		    if (!TextUtils.isEmpty(value) && value.matches("^#[A-Fa-f0-9]+$")) {
		    	color = AssistUtils.parseColor(value.replaceAll("^#", ""));
		    } else {
		    	color = defaultValue;
		    }
		} catch (Exception e) {
			color = defaultValue;
		}
		return color;
	}

	/**
	 * Tries, in order: an existing file at the path as given, the same name under resDir, a "#"
	 * hex color, an http or https URL, and finally an asset under "res/" in assets. A missing key
	 * gives null.
	 */
	protected Drawable getAttribDrawable(String key) {
		Drawable drawable = null;
		String image = attrib.get(key);
		if (!TextUtils.isEmpty(image)) {
			if (new File(image).exists()) {
				return AssistUtils.loadFileDrawable(image);
			} else if (!TextUtils.isEmpty(resDir)) {
				String filename = resDir + "/" + image;
				if (new File(filename).exists()) {
					return AssistUtils.loadFileDrawable(filename);
				}
			}
			if (image.matches("^#[A-Fa-f0-9]+$")) {
		    	int color = AssistUtils.parseColor(image.replaceAll("^#", ""));
		    	drawable = new ColorDrawable(color);
			} else if (image.startsWith("http:") || image.startsWith("https:")) {
				drawable = AssistUtils.loadUrlDrawable(image);
			} else {
				drawable = AssistUtils.loadAssetDrawable(assets, "res/" + image);
			}
		}
		return drawable;
	}

	/**
	 * Unparsable text such as "12px" gives the default, the same as a missing key.
	 */
	public int getAttribInt(String key, int defaultValue) {
		int ret = defaultValue;
		try {
			String value = attrib.get(key);
			if (!TextUtils.isEmpty(value)) {
				ret = Integer.parseInt(value);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public String getAttribString(String key) {
		return attrib.get(key);
	}

	/**
	 * Returns the live map, so changes made by callers show up in every later getter and view
	 * build.
	 */
	public Map<String, String> getAttribs() {
		return attrib;
	}

	public String getCfgPath() {
		return cfgpath;
	}

	public List<UI> getChilds() {
		return list;
	}

	public UI getParent() {
		return mParent;
	}

	/**
	 * Follows mParent links upward and returns this node itself when it has no parent.
	 */
	public UI getRootUI() {
		UI parent = this;
		while (parent != null) {
			UI top = parent.getParent();
			if (top == null) break;
			parent = top;
		}
		return parent;
	}

	public String getTag() {
		return tag;
	}
	
	/**
	 * Depth-first search in which the first non-null answer wins, checking this node before its
	 * children. For tag1 "View", type 1 returns the visibility code and type 2 returns "1" or "0"
	 * for enabled. A CheckBoxGroup joins its indexes with "@", so [0,2] gives "0@2" and no
	 * selection gives "". An exception such as a cast on a null mView is swallowed, and the search
	 * moves on to the children.
	 */
	protected String getUIValue(String tag1, String id, int type) {
		String ret = null;
		if (!TextUtils.isEmpty(tag1) && !TextUtils.isEmpty(id)) {
			try {
				String wid = getAttribString("id");
				// A nonzero type skips the tag match, so "View" queries reach a node of any kind
				// whose id matches.
				if (!TextUtils.isEmpty(wid) && (tag1.equals(tag) || type != 0)) {
					if (id.equals(wid)) {
						if (tag1.equals("View")) {
							if (type == 1) {
								int show = this.mView.getVisibility();
								ret = Integer.toString(show);
							} else if (type == 2) {
								if (this.mView.isEnabled()){
									ret = "1";
								} else {
									ret = "0";
								}
							}
						} else if (tag1.equals("Button")) {
							ret = ((TextView)this.mView).getText().toString();
						} else if (tag1.equals("EditText")) {
							ret = ((EditText)this.mView).getText().toString();
						} else if (tag1.equals("TextView")) {
							 ret = ((TextView)this.mView).getText().toString();
						} else if (tag1.equals("ComboBox") || tag1.equals("RadioGroup")) {
							 int npsel = 0;
							 if (tag1.equals("ComboBox")) {
								 npsel = ((ComboUI)this.mView).getSelectItem();
							 } else {
								 npsel = ((RadioGroupUI)this.mView).getSelectItem();
							 }
							 ret = Integer.toString(npsel);
						} else if (tag1.equals("CheckBoxGroup")) {
							List<Integer> npsel = ((CheckBoxGroupUI)this.mView).getSelectItems();
							 ret = "";
							 for (int i = 0; i<npsel.size(); i++) {
								 ret += npsel.get(i);
								 if (!(i == npsel.size()-1)) ret += "@";
							 }
						}
					}
				}
			} catch (Exception e) {
			}
			if (ret == null) {
				for (UI item : list) {
					String temp = item.getUIValue(tag1, id, type);
					if (temp != null) {
						ret = temp;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Builds the view for this tag; an unknown tag gives null, which the parent skips. It then
	 * records mView, builds and attaches the children, and finally either starts the window or
	 * applies the enable and showtype attributes.
	 */
	public View getUIView() {
		View view = null;
		if (tag.equals("Window")) {
			WindowUI win = new WindowUI(context);
			view = win;
			// The defaults are MATCH_PARENT (-1), which is never above the limit below; on a
			// 1080x1920 screen a width of 1500 is cut to 1080.
			int w = getAttribInt("width", LayoutParams.MATCH_PARENT);
			int h = getAttribInt("height", LayoutParams.MATCH_PARENT);
			Point size = AssistUtils.getScreenSize(context);
			int mMaxW = size.x;
			int mMaxH = size.y;
			
			// the window may not exceed the shorter screen side
			int minL = mMaxW<=mMaxH?mMaxW:mMaxH;
			if (w>minL) w = minL;
			if (h>minL) h = minL;
			
			Drawable drawable = getAttribDrawable("background");
			if (drawable != null) win.setBackground(drawable);
			
			LinearLayout.LayoutParams mBody = new LinearLayout.LayoutParams(w, h);
			win.init(this);
			win.setLayoutParams(mBody);
		} else if (tag.equals("Page")) {
			PageUI page = new PageUI(context);
			view =  page;
			String name = getAttribString("title");
			page.setNameTag(TextUtils.isEmpty(name)?"":name);
			Drawable drawable = getAttribDrawable("background");
			if (drawable != null) {
				page.setBackground(drawable);
			} else {
				// Color 0 is fully transparent, so the page shows whatever lies behind it.
				page.setBackgroundColor(0);
			}
		} else if (tag.equals("LinearLayout")) {
			LayoutUI mLayout = new LayoutUI(context, this);
			view = mLayout;
			String align = getAttribString("align");
			if (!TextUtils.isEmpty(align)) {
				mLayout.setGravity(getAlign(align));
			}
		} else if (tag.equals("TextView")) {
			TextView text = new TextView(context);
			view =  text;
			String caption = getAttribString("text");
			// -1 means no size was given, so the widget's own default text size is kept.
			int textsize = getAttribInt("textsize", -1);
			int textcolor = getAttribColor("textcolor", UIRes.Color.textcolor);
			String align = getAttribString("align");
			Drawable drawable = getAttribDrawable("background");
			if (drawable != null) {
				text.setBackground(drawable);
			} else {
				text.setBackgroundColor(0);
			}
			text.setGravity(getAlign(align));
			if (textsize > 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
			text.setText(caption);
			text.setTextColor(textcolor);
			int mWidth = getAttribInt("width", LayoutParams.WRAP_CONTENT);
			int mHeight = getAttribInt("height", LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));					
		}  else if (tag.equals("ComboBox")) {
			view = new ComboUI(context, this);
		} else if (tag.equals("Option")) {
			view = new OptionUI(context, this);
		} else if (tag.equals("CheckBoxGroup")) {
			view = new CheckBoxGroupUI(context, this);
		} else if (tag.equals("RadioGroup")) {
			view = new RadioGroupUI(context, this);
		}  else if (tag.equals("EditText")) {
			EditText text = new EditText(context);
			view =  text;
			// Single line by default; a multi-line field turns off horizontal scrolling and points
			// focus-down at itself.
			boolean singleline = getAttribBoolean("singleline", true);
			text.setSingleLine(singleline);
			if (!singleline) {
				text.setHorizontalScrollBarEnabled(false);
				text.setNextFocusDownId(text.getId());
			}
			// 0 is text, 1 is number and 2 is password, each with the multi-line flag when not
			// single line; any other value keeps the default input type.
			int inputtype = getAttribInt("inputtype", 0);
			try {
				Log.i("NX", "inputType:" + inputtype);
				if (inputtype == 0) {
					text.setInputType(singleline?InputType.TYPE_CLASS_TEXT:(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE));
				} else if (inputtype == 1) {
					text.setInputType(singleline?InputType.TYPE_CLASS_NUMBER:(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_FLAG_MULTI_LINE));
				} else if (inputtype == 2) {
					text.setInputType(singleline?(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD):(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_FLAG_MULTI_LINE));
				}
			} catch (Exception e) {
			}
			String caption = getAttribString("text");
			int textsize = getAttribInt("textsize", -1);
			int textcolor = getAttribColor("textcolor", UIRes.Color.textcolor);
			String align = getAttribString("align");
			Drawable drawable = getAttribDrawable("background");
			if (drawable != null) {
				text.setBackground(drawable);
			} else {
				text.setBackgroundResource(R.drawable.draw_edittext);
			}
			text.setGravity(getAlign(align));
			if (textsize > 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
			Log.i("NX", "text:" + caption +";");
			text.setText(caption);
			text.setTextColor(textcolor);
			int mWidth = getAttribInt("width", LayoutParams.WRAP_CONTENT);
			int mHeight = getAttribInt("height", LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));					
		}  else if (tag.equals("Button")) {
			TextView button = new TextView(context);
			view = button;
			button.setAllCaps(false);
			// The default padding is written into the attributes so that onInflate later applies
			// it scaled like any other padding.
			if (TextUtils.isEmpty(getAttribString("padding"))) {
				setAttribString("padding", "5,5,5,5");
			}
			String caption = getAttribString("title");
			int textsize = getAttribInt("textsize", -1);
			// -1 as an ARGB int is opaque white, the default button text color.
			int textcolor = getAttribColor("textcolor", -1);
			String align = getAttribString("align");
			Drawable drawable = getAttribDrawable("background");
			if (drawable != null) {
				button.setBackground(drawable);
			} else {
				button.setBackgroundResource(R.drawable.draw_corn_btn);
			}
			button.setOnClickListener(this);
			button.setGravity(TextUtils.isEmpty(align)?Gravity.CENTER : getAlign(align));
			if (textsize > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
			button.setText(caption);
			button.setTextColor(textcolor);
			int mWidth = getAttribInt("width", LayoutParams.WRAP_CONTENT);
			int mHeight = getAttribInt("height", LayoutParams.WRAP_CONTENT);
			button.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));					
		} else if (tag.equals("WebView")) {
			final int mWidth = getAttribInt("width", LayoutParams.WRAP_CONTENT);
			final int mHeight = getAttribInt("height", LayoutParams.WRAP_CONTENT);
			String weburl = getAttribString("url");
			final String id =  getAttribString("id");
			final Sender sender = new Sender();
			if (!TextUtils.isEmpty(resDir) && !TextUtils.isEmpty(weburl)) {
				File file = new File(resDir, weburl);
				if (file.exists()) weburl = "file://" + file.getAbsolutePath();
			}
			final String strUrl = weburl;
			// the web view is created on the handler's thread (in place when already on it); wait
			// here for it
			Runnable create = new Runnable() {
				@Override
				public void run() {
					X5WebView view_ret = null;
					try {
						view_ret = ItemLayoutFactory.createWebView(AssistUtils.getContext(), 1, id, mWidth, mHeight,  strUrl, UI.this);
					} catch (Exception e2) {
					}
					synchronized (sender) {
						sender.ret = view_ret;
						sender.bExit = true;
						sender.notifyAll();
					}
				}
			};
			// Running inline when already on the handler's looper avoids posting and then waiting
			// on the same thread, where the posted runnable could never run.
			if (Looper.myLooper() == UIMgr.getInstance().getHandler().getLooper()) create.run();
			else UIMgr.getInstance().getHandler().post(create);
			// bExit is read under the same lock that the runnable uses to set it, so a result
			// stored before this point is seen and wait is skipped.
			synchronized (sender) {
				try {
					if (!sender.bExit) sender.wait();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// Null when createWebView threw; the null check below then makes getUIView return
			// null.
			view = sender.ret;
			if (view != null) {
				Drawable drawable = getAttribDrawable("background");
				if (drawable != null) {
					view.setBackground(drawable);
				}
			}
		}
		if (view == null) {
			return null;
		}
		mView = view;
		if (list.size() > 0) {
			try {
				// the container classes each declare their own addView(View)
				Class<?> clazz = view.getClass();
				// getDeclaredMethod finds only methods declared in the view's own class. A view
				// without its own addView(View) throws here, no children are attached, and the
				// error is logged; a child whose view is null is skipped.
				Method method = clazz.getDeclaredMethod("addView", View.class);
				for (int i=0; i<list.size(); i++) {
					UI item = list.get(i);
					View sub = item.getUIView();
					if (sub != null) {
						method.invoke(view, sub);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("NX", "err:" + e.toString());
			}
		}

		if (tag.equals("Window")) {
			WindowUI win = (WindowUI) view;
			// Selects the first page before loadViewFinish, so the window opens on page 0.
			win.selectItemByIndex(0);
			win.loadViewFinish(this);
		} else {
			try {
				boolean enable = getAttribBoolean("enable", true);
				// The three group widgets use setEnableEx and register this node as their
				// selection listener, which routes changes to OnSelectChange.
				if(tag.equals("CheckBoxGroup")) {
					((CheckBoxGroupUI)view).setEnableEx(enable);
					((CheckBoxGroupUI)view).setOnItemSelectListener(this);
				} else if(tag.equals("RadioGroup")) {
					((RadioGroupUI)view).setEnableEx(enable);
					((RadioGroupUI)view).setOnItemSelectListener(this);
				} else if(tag.equals("ComboBox")) {
					((ComboUI)view).setEnableEx(enable);
					((ComboUI)view).setOnItemSelectListener(this);
				} else {
					if (view != null) view.setEnabled(enable);
				}
			} catch (Exception e) {
			}
			try {
				int type = getAttribInt("showtype", 0);
				// Only View.VISIBLE (0), INVISIBLE (4) and GONE (8) are applied; any other
				// showtype keeps the default visibility.
				if ( type == 0 || type == 4 || type == 8) view.setVisibility(type);
			} catch (Exception e) {
			}
		}
		return view;
	}
		
	public View getView() {
		return mView;
	}

	public String getWorkDir() {
		return workDir;
	}
	
	/**
	 * Like OnSelectChange, this relies on the root's view being a WindowUI and passes this node's
	 * id.
	 */
	@Override
	public void onClick(View v) {
		WindowUI win = (WindowUI) getRootUI().getView();
		String id = this.getAttribString("id");
		win.notifyOnClickEvent(id);
	}

	/**
	 * Must run after getUIView because it edits mView's layout params; the cast fails for other
	 * param types, and the catch still lets the children inflate. Margin and padding are
	 * multiplied by scale: margin "2,4,2,4" with scale 3 gives 6,12,6,12. Padding is not applied
	 * to a ComboBox.
	 */
	public void onInflate(int scale) {
		try {
			LayoutParams lp = (LayoutParams) mView.getLayoutParams();
			String padding = getAttribString("padding");
			String margin = getAttribString("margin");
			Rect rect = getRect(margin);
			if (rect != null) {
				lp.setMargins(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
			}
			rect = getRect(padding);
			if (rect != null && !tag.equals("ComboBox")) {
				mView.setPadding(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
			}
			UI parent = this.getParent();
			// Main axis of the parent: vertical under a Page, the "orientation" attribute (default
			// vertical) under any other parent, and horizontal for the root.
			boolean isVert = true;
			if (parent == null) {
				isVert = false;
			} else {
				if (!parent.getTag().equals("Page")) {
					int orientation = parent.getAttribInt("orientation", LinearLayout.VERTICAL);
					if (orientation == LinearLayout.HORIZONTAL) {
						isVert = false;
					} 
				} 
			}
			
			int w = mView.getLayoutParams().width;
			int h = mView.getLayoutParams().height;
			
			// A MATCH_PARENT size along the main axis gets weight 1, so it shares the leftover
			// space.
			if (isVert) {
				if (h == LayoutParams.MATCH_PARENT) {
					lp.weight = 1;
				}
			} else {
				if(w == LayoutParams.MATCH_PARENT) {
					lp.weight = 1;
				}
			}
			// Only positive pixel sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass
			// through unchanged.
			if (h > 0) h = h * scale;
			if (w > 0) w = w * scale;
			lp.width = w;
			lp.height = h;
			mView.setLayoutParams(lp);
		} catch (Exception e) {
		}
		for (UI item : list) {
			item.onInflate(scale);
		}
	}

	/**
	 * Copies live widget state into attributes for nodes that have an id and a view: EditText text
	 * encoded by AssistUtils.encodeText, the ComboBox or RadioGroup index, and the CheckBoxGroup
	 * indexes joined by "@". The children are always visited.
	 */
	protected void readConfig() {
		String id = getAttribString("id");
		if (mView == null || TextUtils.isEmpty(id)) {
			
		} else {
			if (tag.equals("EditText")) {
				setAttribString("text", AssistUtils.encodeText(((EditText)mView).getText().toString()));
			}else if (tag.equals("ComboBox") || tag.equals("RadioGroup")) {
				boolean isCombo = tag.equals("ComboBox");
				setAttribString("select", String.valueOf(isCombo?((ComboUI)mView).getSelectItem():((RadioGroupUI)mView).getSelectItem()));
			} else if (tag.equals("CheckBoxGroup")) {
				String store = "";
				CheckBoxGroupUI group = (CheckBoxGroupUI)mView;
				try {
					List<Integer> npsel = group.getSelectItems();
					for (int i = 0; i<npsel.size(); i++) {
						store += npsel.get(i);
						if (i == npsel.size()-1) break;
						store += "@";
					}
					setAttribString("select",store);
				} catch (Exception e) {
				}
			}
		}
		for (UI item : list) {
			item.readConfig();
		}
	}

	/**
	 * Null or empty is stored as "", so the key exists afterwards, and the typed getters treat it
	 * as missing.
	 */
	public void setAttribString(String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			attrib.put(key, value);
		} else {
			attrib.put(key, "");
		}
	}
	
	protected void setParent(UI parent) {
		this.mParent = parent;
	}

	/**
	 * config maps a widget id to a value. For a CheckBoxGroup, an empty value clears the selection
	 * only when bValue is true.
	 */
	protected void setUIConfig(Map<String, String> config,boolean bValue) {
		// An id absent from config passes null to EditText.setText. For a ComboBox or RadioGroup,
		// a missing or unparsable value selects index 0.
		String id = getAttribString("id");
		if (mView == null || TextUtils.isEmpty(id)) {
			
		} else {
			String np = config.get(id);
			if (tag.equals("EditText")) {
				EditText text = (EditText)mView;
				Log.i("NX", "txt:" + np);
				text.setText(np);
			} else if (tag.equals("ComboBox") || tag.equals("RadioGroup")) {
				boolean isCombo = tag.equals("ComboBox");
				int npsel = 0;
				try {
					npsel = Integer.parseInt(np);
				} catch (Exception e) {
				}
				if (isCombo) {
					((ComboUI)mView).selectItem(npsel);
				} else {
					((RadioGroupUI)mView).selectItem(npsel);
				}
			} else if (tag.equals("CheckBoxGroup")) {
				CheckBoxGroupUI group = (CheckBoxGroupUI)mView;
				// When bValue is true and the entry is missing, reset runs and np.isEmpty then
				// throws, which is caught and leaves nothing selected. An unparsable part selects
				// index 0, so "1@x" selects 1 and 0.
				if (!TextUtils.isEmpty(np) || bValue) {
					group.reset();
					try {
						String[] npsel = np.isEmpty() ? new String[0] : np.split("@");
						for(int i = 0; i<npsel.length; i++) {
							int index = 0;
							try {
								index = Integer.parseInt(npsel[i]);
							} catch (Exception e) {
							}
							group.selectItem(index);
						}
					} catch (Exception e) {
					}
				}
			}
		}
		for (UI item : list) {
			item.setUIConfig(config, bValue);
		}
	}
	
	/**
	 * For a node with an entry, width and height go into the attributes first and are then read
	 * back, so the new sizes apply, unscaled and defaulting to WRAP_CONTENT. Background and
	 * textcolor are stored and applied, and an absent JSON key makes getString throw, which leaves
	 * that value null.
	 */
	protected void setUIConfigEx(Map<String, JSONObject> config,boolean bValue) {
		String id = getAttribString("id");
		if (mView == null || TextUtils.isEmpty(id)) {
			
		} else {
			JSONObject obj = config.get(id);
			if (obj != null) {
				try {
					String width = obj.getString("width");
					if (!TextUtils.isEmpty(width)){
						setAttribString("width", width);
					}
				} catch (Exception e) {
				}
				try {
					String height = obj.getString("height");
					if (!TextUtils.isEmpty(height)){
						setAttribString("height", height);
					}
				} catch (Exception e) {
				}
				String np = null;
				try {
					np = obj.getString("value");
				} catch (Exception e) {
				}
				
				String bg = null;
				try {
					bg = obj.getString("background");
				} catch (Exception e) {
				}
				
				String textcolor = null;
				try {
					textcolor = obj.getString("textcolor");
				} catch (Exception e) {
				}
			
				int w = getAttribInt("width", LayoutParams.WRAP_CONTENT);
				int h = getAttribInt("height", LayoutParams.WRAP_CONTENT);
				
				if (!TextUtils.isEmpty(bg)) {
					attrib.put("background", bg);
					Drawable drawable = getAttribDrawable("background");
					if  (drawable != null) {
						mView.setBackground(drawable);
					}
				}
				
				if (!TextUtils.isEmpty(textcolor)) {
					attrib.put("textcolor", textcolor);
					int color = getAttribColor("textcolor", UIRes.Color.textcolor);
					try {
						if(mView instanceof TextView) {
							((TextView)mView).setTextColor(color);
						}
					} catch (Exception e) {
					}
				}
				
				// Layout params are replaced only here, for text widgets, and for a ComboBox or
				// RadioGroup that has a value; other tags keep their current params.
				if (tag.equals("LinearLayout")) {
					mView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
				}
				else if (tag.equals("Button") || tag.equals("TextView") || tag.equals("EditText")) {
					TextView text = (TextView) mView;
					if (np != null) text.setText(np);
					mView.setLayoutParams(new LinearLayout.LayoutParams(w, h));					
				}  else {
					boolean isCombo = tag.equals("ComboBox");
					if (isCombo || tag.equals("RadioGroup")) {
						if (np != null) {
							int npsel = 0;
							try {
								npsel = Integer.parseInt(np);
							} catch (Exception e) {
							}
							if (isCombo) {
								((ComboUI)mView).selectItem(npsel);
								mView.setLayoutParams(new LinearLayout.LayoutParams(w, h));					
							} else {
								((RadioGroupUI)mView).selectItem(npsel);
								mView.setLayoutParams(new LinearLayout.LayoutParams(w, h));					
							}
						}
					} else if (tag.equals("CheckBoxGroup")) {
						CheckBoxGroupUI group = (CheckBoxGroupUI)mView;
						// Unlike setUIConfig, a missing value leaves the group untouched even when
						// bValue is true.
						if (np != null && (!np.isEmpty() || bValue)) {
							group.reset();
							try {
								String[] npsel = np.isEmpty() ? new String[0] : np.split("@");
								for(int i = 0; i<npsel.length; i++) {
									int index = 0;
									try {
										index = Integer.parseInt(npsel[i]);
									} catch (Exception e) {
									}
									group.selectItem(index);
								}
							} catch (Exception e) {
							}
						}
						Log.i("NX", "checkbox=>"+ group);
					}
					else if (tag.compareTo("WebView") == 0) {
						X5WebView view = (X5WebView) mView;
						// An empty or missing "value" falls back to the "url" key before loading.
						if (TextUtils.isEmpty(np)) {
							try {
								np = obj.getString("url");
							} catch (Exception e) {
								
							}
						}
						if (!TextUtils.isEmpty(np))
							view.loadUrl(np);
					}
				}
			}
		}
		
		for (UI item : list) {
			item.setUIConfigEx(config, bValue);
		}
	}

	/**
	 * Unlike getUIValue, this visits every node, so each node with a matching id is updated. For
	 * "View", type 1 accepts only visibility codes 0, 4 and 8, and type 2 disables only on "0".
	 */
	protected void setUIValue(String tag1, String id, String value, int type) {
		if (!TextUtils.isEmpty(tag1) && !TextUtils.isEmpty(id)) {
			try {
				String wid = getAttribString("id");
				if (!TextUtils.isEmpty(wid)) {
					if (tag1.equals(tag) || type != 0) {
						if (id.equals(wid)) {
							if (tag1.equals("View")) {
								int temp = -1;
								try {
									temp = Integer.parseInt(value);
								} catch (Exception e) {
								}
								if (type == 1) {
									if (temp == View.GONE || temp == View.VISIBLE || temp == View.INVISIBLE)
									mView.setVisibility(temp);
								} else if (type == 2) {
									// Unparsable text leaves temp at -1, which counts as enabled.
									boolean enable = (temp != 0);
									if (tag.equals("CheckBoxGroup")) {
										((CheckBoxGroupUI)mView).setEnableEx(enable);
									} else if(tag.equals("RadioGroup")) {
										((RadioGroupUI)mView).setEnableEx(enable);
									} else if(tag.equals("ComboBox")) {
										((ComboUI)mView).setEnableEx(enable);
									} else {
										mView.setEnabled(enable);
									}
								}
							} else if (tag1.equals("Button")) {
								((TextView)mView).setText(value.toString());
							} else if (tag1.equals("EditText")) {
								((EditText)mView).setText((value));
							} else if (tag1.equals("TextView")) {
								((TextView)mView).setText((value));
							} else if (tag1.equals("ComboBox")) {
								ComboUI combo = (ComboUI)mView;
								try {
									combo.selectItem(Integer.parseInt(value));
								} catch (Exception e) {
								}
							} else if (tag1.equals("RadioGroup")) {
								RadioGroupUI radio = (RadioGroupUI)mView;
								try {
									radio.selectItem(Integer.parseInt(value));
								} catch (Exception e) {
								}
							} else if (tag1.equals("CheckBoxGroup")) {
								CheckBoxGroupUI group = (CheckBoxGroupUI)mView;
								try {
									// Clears and then selects each "@" part in turn; an unparsable
									// part ends the loop, keeping the picks made before it.
									group.reset();
									String[] sel = value.split("@");
									for (String item : sel) {
										int index = Integer.parseInt(item);
										group.selectItem(index);
									}
								} catch (Exception e) {
								}
							}
							else if (tag1.compareTo("WebView") == 0) {
								// Type 1 registers a non-negative JS event id on the root window,
								// and type 2 loads value as a URL.
								if (type == 1) {
									int id2 = -1;
									try {
										id2 = Integer.parseInt(value);
									} catch (Exception e) {
									}
									if (id2 >= 0){
										((WindowUI)getRootUI().getView()).setOnWebViewJsEventID(id2);
									}
								} else if (type == 2){
									X5WebView view = (X5WebView) mView;
									if (view != null) {
										view.loadUrl(value);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Log.i("NX", "tag1 err:" + e.toString());
			}
			for (UI item : list) {
				item.setUIValue(tag1, id, value, type);
			}
		}
	}

}
