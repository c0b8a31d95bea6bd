package com.nx.baseui;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.nx.assist.AssistNative;
import com.nx.assist.ui.UI;
import com.nx.assist.ui.WindowUI;
import com.tencent.smtt.sdk.WebView;
import com.xingchenguoji102622048.R;

/**
 * Web view of layers and script UI windows. Pages call {@code nx.callLua(arg)} from JavaScript.
 * In a layer the call goes to the engine as notifyCall(function, arg, 3), the function being the
 * one command 306 stored; in a script UI window it goes to WindowUI.notifyOnWebViewJsEvent with
 * this view's id.
 */
public class X5WebView extends WebView {

    private final UI owner;

    public X5WebView(Context context, UI owner) {
        super(context);
        this.owner = owner;
        // Pages need JavaScript for nx.callLua; DOM storage is enabled for pages that use it.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new UrlOverrideWebViewClient(this));
        // Exposes this view to page scripts as nx, so only methods marked @JavascriptInterface can
        // be called.
        addJavascriptInterface(this, "nx");
    }

    @JavascriptInterface
    public void callLua(String arg) {
        if (owner != null) {
            ((WindowUI) owner.getRootUI().getView()).notifyOnWebViewJsEvent((String) getTag(), arg);
            return;
        }
        // A missing or empty function drops the call.
        Object function = getTag(R.id.tagJsCallLua);
        if (function != null && !TextUtils.isEmpty((String) function)) {
            AssistNative.notifyCall((String) function, arg, 3);
        }
    }
}
