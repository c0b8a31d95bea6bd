/*
 * Static bridge between scripts and the host app. It keeps the app context, a main-thread handler,
 * the resource path and a registered plugin object in shared static fields, and passes work on to
 * helper classes. Images come from a hex color, a web URL or the resource path. HTTP calls go
 * through AssistUtils or a new OkHttp client, mail calls go to the MailSender singleton, and
 * plugin APKs load through PluginLoader2. Init must run once before runOnUIThread or loadApk,
 * because it creates the handler and prepares the plugin directory.
 */
package com.nx.assist.lua;

import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nx.assist.AssistUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LuaEngine {
    private static Context mContext = null;
    private static Handler mHandler = null;
    private static String mResPath;
    private static Object mPlugin = null;

    /**
     * Only the first call takes effect. Later calls keep the first context, so calling Init from
     * several entry points does not rebuild the handler or the plugin directory.
     */
    public static void Init(Context mainContext){
        if(mContext == null) {
            mContext = mainContext;
            // Work posted to this handler runs on the main thread, whichever thread calls
            // runOnUIThread.
            mHandler = new Handler(Looper.getMainLooper());
            PluginLoader2.init(mainContext);
        }
    }

    public static Context getContext(){
        return mContext;
    }

    public static Drawable getDrawableFromBitmap(Bitmap bitmap){
        return new BitmapDrawable(bitmap);
    }

    /**
     * Returns null for a null or empty id. A value such as #FF8800 becomes a solid color by
     * passing FF8800 to parseHexColor. An http or https address is fetched. Anything else, such as
     * icon.png, is looked up as res/icon.png under mResPath.
     */
    public static Drawable getImageDrawable(String imageId){
        Drawable bmp = null;
        if(!TextUtils.isEmpty(imageId)){
            if(imageId.matches("^#[A-Fa-f0-9]+$")){//color
                int color = AssistUtils.parseHexColor(imageId.replaceAll("^#",""));
                bmp = new ColorDrawable(color);
            }else {
                if (imageId.startsWith("http:") || imageId.startsWith("https:"))
                    bmp = AssistUtils.loadImageFromUrl(imageId);
                else
                    bmp = AssistUtils.loadImageFromRes(mResPath, "res/" + imageId);
            }
        }

        return bmp;
    }

    public static Object getPluginApp(){
        return mPlugin;
    }

    public static String getResPath(){return mResPath;}

    /**
     * Passes a fixed timeout value of 30 to AssistUtils; the three-argument overload below takes
     * it as a parameter.
     */
    public static String httpGet(String url, Map<String, String> nvl) {
        return AssistUtils.httpGet(url, nvl, 30L);
    }

    /**
     * Sends an empty name-value map, so only the URL and the timeout vary.
     */
    public static String httpGetTimeout(String url, int timeout) {
        return AssistUtils.httpGet(url, new HashMap<String, String>(), timeout);
    }

    public static String httpPost(String url, Map<String, String> nvl, Map<String, String>headers) {
        return AssistUtils.httpPost(url,  nvl, headers, 30L);
    }

    /**
     * Builds a new client for each call and uses the same timeout, in seconds, for connect, read
     * and write. The response body is read as text whatever the HTTP status. Any exception,
     * including a bad URL or a network failure, is logged under the NX tag and the method returns
     * null.
     */
    public static String httpPostData(String url, String postDataString, String type, long timeout) {
        try {
            final MediaType mediaType = MediaType.parse(type);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(timeout, TimeUnit.SECONDS);
            builder.readTimeout(timeout, TimeUnit.SECONDS);
            builder.writeTimeout(timeout, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            // String.valueOf turns a null payload into the text null instead of failing.
            RequestBody body = RequestBody.create(mediaType, String.valueOf(postDataString));
            Request.Builder reqInfo = new Request.Builder();
            reqInfo.url(url);
            reqInfo.post(body);
            return client.newCall(reqInfo.build()).execute().body().string();
        } catch (Exception e){
            Log.i("NX", e.toString());
            return null;
        }
    }

    public static ApkLoader loadApk(String apkName)throws Exception{
        return PluginLoader2.loadApk(apkName);
    }

    public static void registerPluginApp(Object app){mPlugin = app;}

    /**
     * Throws a NullPointerException if Init has not run, because mHandler is still null.
     */
    public static void runOnUIThread(Runnable runnable){
        mHandler.post(runnable);
    }

    public static void sendMail(String UserName, String UserPass,
                                String FriendAddr, String Host,
                                boolean bDebug,
                                String Title, String Content){
        // Passes a null listener, so the mail is sent in the background and the result is not
        // reported back.
        LuaEngine.sendMail(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content, (IOnMailResult)null);
    }

    public static void sendMailWithFile(String UserName, String UserPass,
                                        String FriendAddr, String Host,
                                        boolean bDebug,
                                        String Title, String Content,
                                        String File){
        LuaEngine.sendMailWithFile(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content, File, (IOnMailResult)null);
    }

    public static void sendMailWithMultiFile(String UserName, String UserPass,
                                      String FriendAddr, String Host,
                                      boolean bDebug,
                                      String Title, String Content,
                                      String[] Files
                                       ){
        LuaEngine.sendMailWithMultiFile(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content, Files, (IOnMailResult)null);
    }

    public static void setResPath(String resPath){mResPath = resPath;}

    public static Bitmap snapShot(int x, int y, int width, int height){
        return LuaNative.snapShotJava(x, y, width, height);
    }

    public static String httpGet(String url, Map<String, String> nvl, long timeout) {
        return AssistUtils.httpGet(url, nvl, timeout);
    }

    public static String httpPost(String url, Map<String, String> nvl, Map<String, String>headers, long timeout) {
        return AssistUtils.httpPost(url,  nvl, headers, timeout);
    }

    /**
     * Same request as httpPostData, with the content type fixed to JSON in UTF-8 and the body sent
     * exactly as given.
     */
    public static String httpPostTimeout(String url, String s, int timeout) {
        try {
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).build();

            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), s);
            Request.Builder reqInfo = new Request.Builder();
            reqInfo.url(url);
            reqInfo.post(body);
            return client.newCall(reqInfo.build()).execute().body().string();
        }catch (Exception e){
            Log.i("NX", e.toString());
            return null;
        }
    }

    public static void sendMail(String UserName, String UserPass,
                                String FriendAddr, String Host,
                                boolean bDebug,
                                String Title, String Content,
                                IOnMailResult result){

        MailSender.getInstance().sendMail(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content, result);
    }

    public static void sendMailWithFile(String UserName, String UserPass,
                                        String FriendAddr, String Host,
                                        boolean bDebug,
                                        String Title, String Content,
                                        String File,
                                        IOnMailResult result){
        try {
            // Exceptions thrown while building or queuing the message are printed here and not
            // passed on. Send failures after queuing reach only the listener.
            MailSender.getInstance().sendMailWithFile(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content, File, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendMailWithMultiFile(String UserName, String UserPass,
                                             String FriendAddr, String Host,
                                             boolean bDebug,
                                             String Title, String Content,
                                             String []Files,
                                             IOnMailResult result){
        try{
            // A null array makes Arrays.asList throw, and the catch below absorbs it. Otherwise
            // the list is a fixed-size view of the array.
            List<String> fileList = Arrays.asList(Files);
            MailSender.getInstance().sendMailWithMultiFile(UserName, UserPass, FriendAddr, Host, bDebug, Title, Content, fileList, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
