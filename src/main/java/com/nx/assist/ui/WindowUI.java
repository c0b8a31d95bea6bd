/*
 * Hosts one tabbed window that a UI object describes: init inflates the window_bottom layout with
 * a tab strip, a view pager and an OK button, and each PageUI added through addView becomes a
 * pager page. After the first global layout, onInflateView sends the load event, applies the title
 * bar, confirm and tab attributes, and passes the measured height on to the UI. Clicking OK or
 * calling confirm saves the window's values as JSON under the work directory, and loadViewFinish
 * reads that file back or falls back to UIMgr.readUIConfig. Events go to native code through
 * AssistNative.notfiyEvent as JSON carrying this window's handle, and each kind is sent only after
 * an id of 0 or above is set for it.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nx.assist.AssistNative;
import com.nx.assist.AssistUtils;
import com.xingchenguoji102622048.R;
import com.nx.assist.UIMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WindowUI extends LinearLayout implements View.OnClickListener
{
    /**
     * Created once in the constructor and sent as "handle" in every event payload, so native code
     * can tell windows apart.
     */
    private long ptr=0;
    /**
     * Stays null until init, and most public methods dereference it, so init must run before them.
     */
    private UI     mWindow      =null;
    private LinearLayout mUIContain   =null;
    private TabLayout mTab     =null;
    private ViewPager mViewPager=null;
    private Button mButtonOK  =null;
    private View.OnClickListener mOnClickListener=null;
    private Object mObject    =null;
    private WinPageAdapter mWinPageAdapter=null;
    private List<PageUI> mPageList       =new ArrayList<>();
    /**
     * The global layout listener is never removed, so this flag keeps onInflateView to the first
     * layout pass.
     */
    private boolean hasMeasured =false;
    private View    mCalView    =null;
    /**
     * An id of -1 means no receiver. The load and close ids reset to -1 after sending, so each
     * fires at most once per registration, while click, select and JS events repeat.
     */
    private int     eLoadEvent  =-1;
    private int     eClickEvent =-1;
    private int     eCloseEvent =-1;
    private int     eSelectEvent=-1;
    private int     eWebViewJsEvent=-1;

    public WindowUI(Context context)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        ptr=AssistUtils.createNativePtr();

    }

    public String getUIValue(String item,String attrib,int index)
    {
        return mWindow.getUIValue(item, attrib, index);
    }

    public void setUIValue(String item,String attrib,String value,int index)
    {
        mWindow.setUIValue(item, attrib, value, index);
    }

    /**
     * Resolves to <work dir>/config/<value of the "config" attribute> and creates the config
     * folder if it is missing. Returns null if the work dir is empty or any step throws.
     */
    private File getConfigFile()
    {
        try
        {
            String dir = mWindow.getWorkDir();
            if (TextUtils.isEmpty(dir) == false)
            {
                String name = mWindow.getAttribString("config");
                File file = new File(dir, "config");
                if (file.exists() == false)
                {
                    file.mkdir();
                }
                return new File(file.getAbsolutePath(), name);
            }
        }
        catch (Exception ec)
        {

        }
        return null;
    }

    private void onInflateView()
    {
        notfiyOnLoadEvent();

        // Read before calview is hidden. It is the unit for the tab height below and is also
        // handed to mWindow.onInflate.
        int h=mCalView.getHeight();

        if(mCalView.getVisibility()==View.VISIBLE)
        {
            mCalView.setVisibility(View.GONE);
        }

        boolean showInfo=mWindow.getAttribBoolean("showtitlebar",true);
        boolean showOK  =mWindow.getAttribBoolean("showconfirm",true);

        try
        {
            // Looked up from the root view rather than mUIContain. If no title bar is found, the
            // null view throws inside this try, and the remaining steps still run.
            View titlebar=this.getRootView().findViewById(R.id.titlebar);

            if(showInfo)
            {
                titlebar.setVisibility(View.VISIBLE);
            }
            else
            {
                titlebar.setVisibility(View.GONE);
            }
        }
        catch (Exception ec)
        {

        }

        try
        {
            View ok=mUIContain.findViewById(R.id.laybottom);

            if(!showOK)
            {
                ok.setVisibility(View.GONE);
            }
            else
            {
                ok.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ec)
        {

        }

        int tagheader=mWindow.getAttribInt(   "tagheader",70);
        Drawable tagbk=mWindow.getAttribDrawable( "tagbackground");

        if(tagbk!=null)
        {
            mTab.setBackground(tagbk);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTab.getLayoutParams();
        // The height is a multiple of h: with the default tagheader of 70 and h of 3, the tab
        // strip becomes 210 pixels tall.
        layoutParams.height=tagheader*h;
        mTab.setLayoutParams(layoutParams);

        mWindow.onInflate(h);

    }

    /**
     * Keeps ui as this view's tag and this window as the OK button's tag, so a click listener that
     * receives the button can reach the window.
     */
    public void init(UI ui)
    {
        mWindow=ui;

        mUIContain   = (LinearLayout) LinearLayout.inflate(getContext(), R.layout.window_bottom,null);
        Button ok=(Button)mUIContain.findViewById(R.id.btnok);

        mTab     =(TabLayout)mUIContain.findViewById(R.id.tab);

        mViewPager=(ViewPager)mUIContain.findViewById(R.id.viewpager);
        mCalView  =mUIContain.findViewById(R.id.calview);
        mWinPageAdapter=new WinPageAdapter();

        // The tabs take their text from WinPageAdapter.getPageTitle, which reads each page's name
        // tag.
        mTab.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(mWinPageAdapter);

        ok.setOnClickListener(this);

        mButtonOK=ok;

        this.setTag(ui);
        ok.setTag(this);

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if(hasMeasured==false)
                {
                    hasMeasured=true;
                    onInflateView();
                }
            }

        });

        // Calls super because the addView override below drops every view that is not a PageUI.
        super.addView(mUIContain);

    }

    @Override
    public void addView(View child)
    {
        // A page is not attached here; the pager attaches it when instantiateItem runs, and
        // notifyDataSetChanged refreshes both the pager and the tabs.
        if(child instanceof PageUI)
        {
            PageUI pg=(PageUI)child;

            mPageList.add(pg);

            mWinPageAdapter.notifyDataSetChanged();
        }
    }



    public void selectItemByIndex(int index)
    {

    }

    /**
     * Expects a flat object; getString turns numbers and booleans into text. The map is filled
     * completely before it is applied, so invalid JSON or a failing key applies nothing. The
     * values are passed with true.
     */
    public void  setUIConfigByJson(String json)
    {
        try
        {
            if(!TextUtils.isEmpty(json))
            {
                JSONObject obj = new JSONObject(json);
                Iterator<String> its = obj.keys();
                Map<String, String> mapp = new HashMap<>();
                while (its.hasNext())
                {
                    String name = its.next().toString();
                    mapp.put(name, obj.getString(name));
                }
                mWindow.setUIConfig(mapp, true);
            }
        }
        catch (Exception ec)
        {

        }
    }

    /**
     * Every value must itself be an object; if any is not, getJSONObject throws and nothing is
     * applied.
     */
    public void  setUIConfigByJsonEx(String json)
    {
        try
        {
            if(!TextUtils.isEmpty(json))
            {
                JSONObject obj = new JSONObject(json);
                Iterator<String> its = obj.keys();
                Map<String, JSONObject> mapp = new HashMap<>();
                while (its.hasNext())
                {
                    String name = its.next().toString();
                    mapp.put(name, obj.getJSONObject(name));
                }
                mWindow.setUIConfigEx(mapp, true);
            }
        }
        catch (Exception ec)
        {

        }
    }

    public void confirm()
    {
         // Posted to UIMgr's handler, so the save and the listener run on that handler's thread
         // after this method returns. It does nothing before init has set mButtonOK.
         UIMgr.getInstance().getHandler().post(new Runnable()
         {
             @Override
             public void run()
             {
                 if(mButtonOK!=null)
                 {
                     onClick(mButtonOK);
                 }
             }
        });
    }

    /**
     * The page view itself serves as the key object, so isViewFromObject is an identity test.
     * destroyItem detaches a page and instantiateItem attaches it again from mPageList.
     */
    class WinPageAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return mPageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view==object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mPageList.get(position).getNameTag();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ((ViewPager)container).addView(mPageList.get(position),0);
            return mPageList.get(position);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Saving comes first, so the listener sees the file already updated. v is the OK button,
        // whose tag is this window.
        saveConfig();
        if(mOnClickListener!=null)
        {
            mOnClickListener.onClick(v);
        }
    }

    /**
     * Reads the whole file, joining lines without line breaks. It returns null when there is no
     * path or when opening or reading fails. Both reading here and writing in saveConfig use the
     * default charset.
     */
    public String getConfigJson()
    {
        FileInputStream fn=null;
        BufferedReader  bd=null;

        try
        {
            File file=getConfigFile();
            if(file!=null)
            {
                fn=new FileInputStream(file);
                bd=new BufferedReader(new InputStreamReader(fn));
                String line;
                StringBuffer sbr=new StringBuffer();
                while((line=bd.readLine())!=null)
                {
                    sbr.append(line);
                }

                return sbr.toString();
            }
        }
        catch (Exception ec)
        {

        }
        finally
        {
            if(fn!=null)
            {
                try
                {
                    fn.close();
                }
                catch (Exception ec)
                {

                }
            }
            if(bd!=null)
            {
                try
                {
                    bd.close();
                }
                catch (Exception ec)
                {

                }
            }
        }
        return null;
    }

    public void  saveConfig()
    {
        try
        {
            // Called before the file is resolved, and UIMgr.readConfigJson(1, mWindow) then builds
            // the text that replaces the whole file. Any failure is swallowed, so onClick still
            // reaches the listener.
            mWindow.readConfig();
            File file=getConfigFile();
            if(file!=null)
            {
                String json = UIMgr.readConfigJson(1, mWindow);
                FileOutputStream fn=new FileOutputStream(file);
                try
                {
                    fn.write(json.getBytes());
                }
                finally
                {
                    fn.close();
                }
            }
        }
        catch (Exception ec)
        {

        }
    }

    /**
     * Prefers the saved file, whose values sit under "data". Without one, or with one that does not
     * parse, it falls back to UIMgr.readUIConfig. Both paths pass false where the JSON setters pass
     * true.
     */
    protected void loadViewFinish(UI ui)
    {
        // The file path comes from mWindow, not from ui; ui is used only for the
        // UIMgr.readUIConfig fallback.
        String json=getConfigJson();
        try
        {
            if(TextUtils.isEmpty(json))
            {
                HashMap<String,String> uis=new HashMap<String,String>();
                UIMgr.readUIConfig(ui,uis);
                mWindow.setUIConfig(uis,false);
            }
            else
            {
                JSONObject obj = new JSONObject(json);
                JSONObject jold=obj.getJSONObject("data");
                Iterator<String> its = jold.keys();
                Map<String, String> mapp = new HashMap<>();
                while (its.hasNext())
                {
                    String name = its.next().toString();
                    mapp.put(name, jold.getString(name));
                }
                mWindow.setUIConfig(mapp, false);
            }

        }
        catch (Exception ec)
        {
            // A saved file that does not parse falls back to the window's own values.
            HashMap<String,String> uis=new HashMap<String,String>();
            UIMgr.readUIConfig(ui,uis);
            mWindow.setUIConfig(uis,false);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        // Stored instead of being passed to super, so the layout's own click handling stays
        // untouched. The listener is called only from onClick, with the OK button.
        mOnClickListener=l;
    }

    public String getTitle()
    {
        return mWindow.getAttribString("title");
    }


    public void setData(Object o)
    {
        mObject=o;
    }

    public Object getData()
    {
        return mObject;
    }

    public long getPtr()
    {
        return ptr;
    }

    public boolean isShowTitleBar()
    {
        return mWindow.getAttribBoolean("showtitlebar",true);
    }


    public void setOnLoadEventID(int id)
    {
        eLoadEvent =id;
    }

    public void notfiyOnLoadEvent()
    {
        // Sent with type 0 and a payload of only "handle" and "event"; the id is then cleared, so
        // a second call sends nothing.
        if(eLoadEvent>=0)
        {
            JSONObject Jobj=new JSONObject();
            try
            {
                Jobj.put("handle",getPtr());
                Jobj.put("event","onload");

            }
            catch (Exception e1)
            {

            }
            AssistNative.notfiyEvent(eLoadEvent,0, Jobj.toString());
            eLoadEvent=-1;
        }
    }

    public boolean back()
    {
        if(mWindow!=null)
        {
            return mWindow.back();
        }
        return false;
    }

    public void setOnCloseEventID(int id)
    {
        eCloseEvent=id;
    }

    public void notfiyOnCloseEvent()
    {
        // Sent with type 1 and cleared afterwards, like the load event.
        if(eCloseEvent>=0)
        {
            JSONObject Jobj=new JSONObject();
            try
            {
                Jobj.put("handle",getPtr());
                Jobj.put("event","close");

            }
            catch (Exception e1)
            {

            }
            AssistNative.notfiyEvent(eCloseEvent,1, Jobj.toString());
            eCloseEvent=-1;
        }
    }


    public void setOnClickEventID(int id)
    {
        eClickEvent=id;
    }

    public void notifyOnClickEvent(String id)
    {
        // Sent with type 2; an empty or null id sends nothing. Base64.DEFAULT adds a trailing line
        // break to the encoded id.
        if(eClickEvent>=0 && TextUtils.isEmpty(id)==false)
        {
            JSONObject Jobj=new JSONObject();
            try {
                Jobj.put("handle",getPtr());
                Jobj.put("id",new String(Base64.encode(id.getBytes(),Base64.DEFAULT)));
                Jobj.put("event","click");
                Log.i("NX","obj==>"+Jobj.toString());
            }
            catch (Exception e1)
            {

            }
            AssistNative.notfiyEvent(eClickEvent,2, Jobj.toString());
        }
    }

    public void setOnSelectEventID(int id)
    {
        eSelectEvent=id;
        Log.i("NX","selectId");
    }

    /**
     * Type 3. arg1 is the position and arg2 is 1 if checked or 0 if not; a radio group sends 1
     * for a tap and 0 for a selection made by code.
     */
    public void notifyOnItemSelectEvent(String id,int pos,boolean checked)
    {
        if(eSelectEvent>=0 && TextUtils.isEmpty(id)==false)
        {
            JSONObject Jobj=new JSONObject();
            try
            {
                Jobj.put("handle",getPtr());
                Jobj.put("id",new String(Base64.encode(id.getBytes(),Base64.DEFAULT)));
                Jobj.put("event","select");
                Jobj.put("arg1",pos);
                Jobj.put("arg2",checked?1:0);

            }
            catch (Exception e1)
            {

            }
            AssistNative.notfiyEvent(eSelectEvent,3, Jobj.toString());
        }
    }

    public void setOnWebViewJsEventID(int id)
    {
        eWebViewJsEvent=id;
    }

    public void notifyOnWebViewJsEvent(String id,String jss)
    {
        // Logs on every call, even when nothing is sent.
        Log.i("NX","ev:"+id+";"+eWebViewJsEvent+";"+getPtr());
        if(eWebViewJsEvent>=0 && TextUtils.isEmpty(id)==false)
        {
            JSONObject Jobj=new JSONObject();
            try
            {
                Jobj.put("handle",getPtr());
                Jobj.put("id",new String(Base64.encode(id.getBytes(),Base64.DEFAULT)));
                Jobj.put("event","jsevent");
                // If jss is null, getBytes throws, the exception is swallowed, and the event still
                // goes out without "jsarg".
                Jobj.put("jsarg",new String(Base64.encode(jss.getBytes(),Base64.DEFAULT)));
            }
            catch (Exception e1)
            {

            }
            // Uses type 2, the same as click events; the receiver tells them apart by the
            // "jsevent" value of "event".
            AssistNative.notfiyEvent(eWebViewJsEvent,2, Jobj.toString());
        }
    }

}
