/*
 * Singleton that shows parsed layouts as floating overlay windows and returns the entered values
 * as JSON. A worker thread calls begin, then showUI. showUI builds the window, posts its display
 * to the main-looper handler and blocks until a close, a click or finish marks the request done.
 * The queue lock guards the request map, the pointer-to-window map and the begin flag, while each
 * request's own monitor carries done and result between threads. readUIConfig and saveUIConfig
 * walk a UI tree into a map or an XML document.
 */
package com.nx.assist;

import com.xingchenguoji102622048.R;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nx.assist.ui.UI;
import com.nx.assist.ui.UIParser;
import com.nx.assist.ui.WindowUI;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class UIMgr implements View.OnClickListener {

    private static UIMgr sUiMgr;
    WindowManager mWindowManager = null;
    Context context             = null;
    private Handler mHandler    = null;
    /**
     * Requests still awaiting a result; only the keys matter, since every value put is 1.
     */
    Map<UIRequest, Integer> queue = new HashMap<>();
    /**
     * Open windows keyed by their pointer; the close paths remove entries, so later set, get or
     * close calls for that pointer find nothing.
     */
    Map<Long,WindowUI> mUIMap     = new HashMap<>();
    /**
     * Set by begin and cleared by the finish task; while it is false, showUI returns an empty
     * string and a newly shown window is closed at once.
     */
    boolean bBegin                  = false;

    /**
     * Handoff between the blocked showUI caller and the UI thread; done and result are written and
     * read under this object's monitor.
     */
    class UIRequest {
        public boolean done     = false;
        public String result    = null;
        public LinearLayout layout   = null;
    }

    /**
     * Wraps the values as {"action":N,"data":{...}}; a button click or finish passes 1, and
     * closeWindow passes 2.
     */
    public static String readConfigJson(int action,UI ui) {
        HashMap<String,String> hashMap = new HashMap<>();
        readUIConfig(ui, hashMap);

        String sHashMapJson = AssistUtils.toJson(hashMap);
        return String.format("{\"action\":%d,\"data\":%s}",action, sHashMapJson);
    }

    /**
     * Depth-first walk that stores one string per control with a non-empty id; a later control
     * with the same id overwrites an earlier one.
     */
    public static void readUIConfig(UI ui,Map<String,String> content) {
        if (ui != null) {
            String tag = ui.getTag();
            int nType = 0;
            if (tag.equals("EditText")) {
                nType = 1;
            }
            else if (tag.equals("RadioGroup") || tag.equals("ComboBox")) {
                nType = 2;
            }
            else if (tag.equals("CheckBoxGroup")) {
                nType = 3;
            }


            // Other tags add nothing themselves, but their children are still visited below.
            if (nType > 0) {
                Map<String,String> attrs = ui.getAttribs();
                String id = attrs.get("id") ;
                String text = attrs.get("text") ;
                String select = attrs.get("select") ;

                if (!TextUtils.isEmpty(id)) {
                    if(nType == 1) {
                        if (TextUtils.isEmpty(text)) {
                            text = "";
                        }
                        content.put(id, text);
                    }
                    else if(nType == 2) {
                        String value = "";
                        // A single choice stores its index re-rendered as an integer: "02" gives
                        // "2", an unparsable value such as " 2" gives "0", and no select gives an
                        // empty string.
                        if (!TextUtils.isEmpty(select)) {
                            int itemID = 0;
                            try {
                                itemID = Integer.parseInt(select);
                            }
                            catch (Exception ex){

                            }
                            value = String.valueOf(itemID);
                        }

                        content.put(id, value);
                    }
                    else if(nType == 3) {
                        String ids = "";
                        if (!TextUtils.isEmpty(select)) {
                            // Multiple choices are split on @, and each part is normalised the
                            // same way and rejoined: "1@x@03" becomes "1@0@3".
                            String[] itemIDs = select.split("@");
                            for (int s=0; s<itemIDs.length; s++) {
                                int itemID = 0;
                                try {
                                    itemID = Integer.parseInt(itemIDs[s]);
                                }
                                catch (Exception ex){
                                }

                                ids += String.valueOf(itemID);
                                if (s == itemIDs.length-1) {
                                }
                                else {
                                    ids += "@";
                                }
                            }

                        }
                        content.put(id, ids);
                    }
                }

            }

            for(UI u: ui.getChilds()) {
                readUIConfig(u,content);
            }

        }
    }

    /**
     * Writes the whole UI tree as a UTF-8 XML string, one element per node named by its tag and
     * carrying its attributes; returns null if any step throws.
     */
    public static String saveUIConfig(UI ui) {
        String config = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            serializer.setOutput(byteArrayOutputStream , "UTF-8");
            serializer.startDocument("UTF-8", true);
            saveUIConfigEx(ui, serializer);
            serializer.endDocument();
            config = byteArrayOutputStream.toString();
            byteArrayOutputStream.close();

        } catch (Exception e) {
        }

        return config;
    }


    private static void saveUIConfigEx(UI ui, XmlSerializer serializer) throws Exception {
        if (ui == null) {
            return ;
        }

        String name = ui.getTag();
        serializer.startTag(null, ui.getTag()) ;
        Map<String,String> attrs = ui.getAttribs();

        for(String k: attrs.keySet()) {
            serializer.attribute(null, k, attrs.get(k));
        }
        for(UI u: ui.getChilds()) {
            saveUIConfigEx(u, serializer);
        }
        serializer.endTag(null, name) ;

    }



    public static UIMgr getInstance( ) {
        if (sUiMgr == null) {
            sUiMgr = new UIMgr();
        }
        return sUiMgr;
    }

    private UIMgr() {
    }
    /*
     * 初始化
     */
    public void init(Context context){
        this.context = context;
        UIParser.getInstance().init(context);
        // Every task this class posts runs on this handler, so any call that posts needs init to
        // have run first.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mHandler.post(new WindowManagerInitTask(this));
    }


    /*
     * 显示UI
     */
    final void show(int x, int y, int w, int h, UIRequest oUIRequest, LinearLayout oLayout) throws Exception {
        if (oLayout != null) {
            // Size is capped at the display, e.g. w=5000 on a 1080-wide screen becomes 1080;
            // negatives such as -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) pass through unchanged.
            Point ptDisplaySize = AssistUtils.getDisplaySize(this.context);
            if (w > ptDisplaySize.x) {
                w = ptDisplaySize.x;
            }
            if (h > ptDisplaySize.y) {
                h = ptDisplaySize.y;
            }
            this.showWindow(oLayout, x, y, w, h);
        }
    }

    /*
     * 显示UI
     */
    private void showWindow(LinearLayout oLayout, int x, int y, int w, int h)throws Exception {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach whatever lies beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // When both coordinates are negative, the window is centred; otherwise each negative one
        // is clamped to 0 and placed from the top-left, e.g. (-1,200) becomes (0,200).
        if (x< 0 && y < 0) {
            x = 0;
            y = 0;
            layoutParams.gravity = Gravity.CENTER;
        }
        else {
            if (x<0) {
                x = 0;
            }
            if (y<0) {
                y = 0;
            }
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        }

        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = w;
        layoutParams.height=h ;

        View close = oLayout.findViewById(R.id.close);
        close.setOnClickListener(this);

        LinearLayout contain = (LinearLayout) oLayout.findViewById(R.id.contain) ;
        View viewChild = contain.getChildAt(0);
        WindowUI ui = (WindowUI)viewChild;
        viewChild.setOnClickListener(this);

        Log.i("NX","showUI:" + w + ";" + h);
        // A layout that is already attached is only moved or resized, not added a second time.
        if(oLayout.getParent() != null) {
            mWindowManager.updateViewLayout(oLayout, layoutParams);
        }
        else {
            mWindowManager.addView(oLayout, layoutParams);
        }

        // If the begin flag was cleared before this task ran, the window just added is closed
        // again at once, which wakes its caller.
        if (!this.bBegin) {
            this.closeWindow(ui.getPtr(), false);
        }
    }
    /*
     * 开始
     */
    public void begin() {
        synchronized (this.queue) {
            // Starts a session: showUI is accepted again, and windows left in the map from before
            // are forgotten.
            this.bBegin = true;
            this.mUIMap.clear();
        }
    }

    public void closeWindow(long ptr, boolean bSaveConfig) {
        // Closing runs on the handler thread with an action-2 result, and settings are saved only
        // when bSaveConfig is true.
        this.mHandler.post(new CloseWindowTask(this, ptr, bSaveConfig));
    }
    /*
     * 结束
     */
    public void finish(){
        // Ending the session is deferred to the handler, which releases every pending request with
        // its current values.
        this.mHandler.post(new ClearQueueTask(this));
    }

    public Handler getHandler(){
        return this.mHandler;
    }

    public View getUIContent(String viewTag,String layoutName,String idPrefix) {
        ContentLoader loader = new ContentLoader(viewTag,layoutName,idPrefix);
        return loader.load();
    }


    /*
     * 获取值
     */
    protected String getUIValue(int nPtr, String id, String tag, int sel) {
        String result = null;
        synchronized (this.queue){
            try {
                // Reads on the calling thread under the queue lock rather than through the
                // handler; the result is null when the pointer is unknown or reading throws.
                WindowUI ui = this.mUIMap.get((long)nPtr);

                if(ui != null) {
                    result = ui.getUIValue(id,tag,sel);
                }

            }
            catch (Exception e){

            }
        }
        return result;
    }

    protected void setUIConfig(int nPtr, String config) {
        this.mHandler.post(new UiConfigTask(this,nPtr,config));
    }



    /**
     * One-shot parse job whose view field carries the result back to load.
     */
    protected class ContentLoader implements Runnable{
        private String layout = null;
        private String viewTag = null;
        private String idPrefix = null;
        private View view = null;
        private Thread thread = null;

        public ContentLoader(String viewTag,String layout,String idPrefix){
            this.layout = layout;
            this.viewTag = viewTag;
            this.idPrefix = idPrefix;
        }
        // Parses the layout on a separate thread and waits for the result; on the main thread it
        // parses in place, as a web view in the layout is created on the main thread
        public synchronized View load() {
            if(Looper.myLooper() == Looper.getMainLooper()){
                run();
            } else if(this.thread == null){
                this.thread = new Thread(this);
                this.thread.start();
                try {
                    // join blocks the caller until the parse thread has stored the view; if the
                    // wait is interrupted, the returned view may still be null.
                    this.thread.join();
                }
                catch (Exception exception){

                }
                this.thread = null;
            }
            return this.view;
        }
        @Override
        public void run() {
            UIParser uiParser = UIParser.getInstance();
            this.view = uiParser.parse(this.viewTag,this.layout,this.idPrefix);
        }
    }

    protected void setUIConfigEx(int nPtr,String config) {
        this.mHandler.post(new SetUIConfigExTask(this,nPtr,config));
    }
    /**
     * The change is queued on the handler, so a getUIValue from another thread right after may
     * still see the old value.
     */
    protected void setUIValue(int nPtr, String id, String tag, String value, int sel) {
        this.mHandler.post(new SetUIValueTask(this,nPtr,id,tag,value,sel));
    }
    /**
     * Blocks the caller until its window is closed, clicked or cleared, then returns that
     * request's JSON. It must not run on the main looper, or the posted show could never run. A
     * width or height of -1 or more overrides the parsed size, while -2 or lower keeps it.
     */
    public String showUI(int x, int y, int width, int height, String layout, String viewTag, int nOnLoadId, int nOnClickId, int nOnCloseId, int nOnSelectId) {
        String result =  "";
        UIRequest oUIRequest = new UIRequest();
        int w = 0, h = 0;
        LinearLayout oLayout = null;
        synchronized (this.queue) {
            if(!this.bBegin) {
                return result;
            }

            // Registering before the post lets finish find and release this request even if its
            // window never appears.
            this.queue.put(oUIRequest, 1);

            WindowUI ui = (WindowUI) UIParser.getInstance().parse(null, layout, viewTag);
            this.mUIMap.put(ui.getPtr(), ui);
            ui.setOnLoadEventID(nOnLoadId);
            ui.setOnClickEventID(nOnClickId);
            ui.setOnCloseEventID(nOnCloseId);
            ui.setOnSelectEventID(nOnSelectId);

            w = ui.getLayoutParams().width;
            h = ui.getLayoutParams().height;

            if (width>=-1) {
                w = width;
            }
            if (height>=-1) {
                h = height;
            }

            Log.i("NX","sz:" +width + ";" + height + ";" + w + ";" + h);
            oLayout = (LinearLayout) LinearLayout.inflate(this.context, R.layout.window, null);

            TextView view = (TextView)oLayout.findViewById(R.id.title);
            String title = ui.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            view.setText(title);
            view.setTextColor(this.context.getResources().getColor(R.color.colorLitteBlack));
            LinearLayout contain = (LinearLayout)oLayout.findViewById(R.id.contain);
            // The parsed view must be the container's first child, because the click, close and
            // clear paths all find it with getChildAt(0).
            contain.addView(ui, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

            oUIRequest.layout = oLayout;
            // Storing the request on the view lets the click and close handlers find which caller
            // to wake.
            ui.setData(oUIRequest);
        }
        this.mHandler.post(new ShowWindowTask(this, x, y, w,h, oUIRequest, oLayout));

        synchronized (oUIRequest) {
            try {
                // Checking done first covers a UI thread that finished the request before this
                // wait began, whose notify would otherwise be missed.
                if(!oUIRequest.done) {
                    oUIRequest.wait();
                }
            }
            catch (Exception ex){

            }

        }
        result = oUIRequest.result ;

        synchronized (this.queue) {
            // Removing the request keeps the map down to callers that are still waiting.
            this.queue.remove(oUIRequest);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The frame's close button closes the window without saving and yields an action-2 result.
        if(v.getId() == R.id.close) {
            LinearLayout contain = (LinearLayout) v.getRootView().findViewById(R.id.contain);
            this.closeWindow(((WindowUI) contain.getChildAt(0)).getPtr(), false);
        }
        else {
            // Other clicks come from views whose tag holds their WindowUI; that window is removed
            // from the map and returns its values with action 1.
            WindowUI oUI = (WindowUI) v.getTag();

            if (oUI != null) {
                synchronized (this.queue) {
                    WindowUI window = this.mUIMap.get(oUI.getPtr());

                    if (window != null) {
                        this.mUIMap.remove(oUI.getPtr());
                    }
                }

                oUI.notfiyOnCloseEvent();
                UIRequest oUIRequest = (UIRequest) oUI.getData();
                String result = this.readConfigJson(1, (UI)oUI.getTag());
                synchronized (this.queue) {

                    synchronized (oUIRequest) {
                        LinearLayout contain = (LinearLayout) oUIRequest.layout.findViewById(R.id.contain);
                        WindowUI oUI2 = (WindowUI) contain.getChildAt(0);
                        // The view is removed and the caller woken only while the clicked window
                        // is still this frame's first child.
                        if (oUI2 == oUI) {
                            oUIRequest.result = result;
                            this.mWindowManager.removeView(oUIRequest.layout);
                            oUIRequest.done = true;
                            oUIRequest.notify();
                        }

                    }
                }
            }
        }

    }



}
