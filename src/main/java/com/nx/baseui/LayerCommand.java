/*
 * Parses a JSON layer command into a plain value object whose public fields callers read directly.
 * fromJson reads a fixed set of keys with getInt, getString and getBoolean, and passes every
 * string field and every "opts" entry through decodeBase64. Any missing or mistyped key throws
 * inside the try, so the whole parse logs the exception under tag "NX" and returns null.
 */
package com.nx.baseui;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayerCommand{
    public int command;
    public int visibilityState;
    public int index;
    public int color;
    public int gravity;
    public int windowGravity;
    public int textSize;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int width;
    public int height;
    public String colorValue;
    public String layerName;
    public String viewName;
    public String value;
    public String hint;
    public String webUrl;
    public String filePath;
    public List<String> items;
    public boolean flag;
    public boolean enabled;
    public boolean emptyPage;

    /**
     * Every key is required: a message without "hint", for instance, yields null rather than a
     * partly filled command.
     */
    public static LayerCommand fromJson(String jsonString) {
        LayerCommand obj = new LayerCommand();
        try {
            JSONObject json = new JSONObject(jsonString);
            obj.command = json.getInt("cmd");
            obj.visibilityState = json.getInt("visible");
            obj.index = json.getInt("select");
            obj.color = json.getInt("color");
            obj.gravity = json.getInt("gravity");
            obj.windowGravity = json.getInt("wndgravity");
            obj.textSize = json.getInt("textsize");
            obj.paddingLeft = json.getInt("l");
            obj.paddingTop = json.getInt("t");
            obj.paddingRight = json.getInt("r");
            obj.paddingBottom = json.getInt("b");
            obj.width = json.getInt("w");
            obj.height = json.getInt("h");
            // String values arrive Base64-encoded; the "bg" key fills colorValue as text, separate
            // from the integer "color".
            obj.colorValue = decodeBase64(json.getString("bg"));
            obj.layerName = decodeBase64(json.getString("id"));
            obj.viewName = decodeBase64(json.getString("cid"));
            obj.value = decodeBase64(json.getString("text"));
            obj.hint = decodeBase64(json.getString("hint"));
            obj.webUrl = decodeBase64(json.getString("url"));
            obj.filePath = decodeBase64(json.getString("path"));

            // items keeps the array's order, one decoded string per entry.
            JSONArray opts = json.getJSONArray("opts");
            if (opts != null) {
                obj.items = new ArrayList<String>();
                for (int i = 0; i < opts.length(); i++) {
                    String opt = decodeBase64(opts.getString(i));
                    obj.items.add(opt);
                }
            }

            obj.flag = json.getBoolean("checked");
            obj.enabled = json.getBoolean("enable");
            obj.emptyPage = json.getBoolean("emptypage");

        } catch (Exception ex) {
            Log.i("NX", ex.toString());
            return null;
        }
        return obj;
    }

    /**
     * Returns "" for null or empty input, and also for input Base64.decode rejects, because that
     * exception is swallowed. Decoded bytes become a String with the platform default charset.
     */
    private static String decodeBase64(String data) {
        if(TextUtils.isEmpty(data)){
            return "";
        }
        String result = "";
        try{
            result = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
        }
        catch(Exception ex) {

        }
        return result;
    }
}
