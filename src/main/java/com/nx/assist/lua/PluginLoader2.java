/*
 * Loads plugin APKs into class loaders. Each APK is hashed and copied to pluginapk/<md5>/base.apk
 * under the app files directory. Its native libraries for the device CPU are unpacked next to it,
 * and a DexClassLoader is built with the app's class loader as parent. Results are cached in
 * plugins by hash, so loading the same source again returns the cached ApkLoader. init must run
 * first to set appContext and pluginDir.
 */
package com.nx.assist.lua;

import android.content.Context;
import android.text.TextUtils;

import com.nx.assist.AssistNative;
import com.nx.assist.AssistUtils;
import com.tencent.smtt.utils.Md5Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class PluginLoader2 {
    static private Context appContext = null;
    static public Map<String, ApkLoader> plugins = new Hashtable<>();
    static public String pluginDir = null;

    public static void init(Context context){
        appContext = context;

        File home = context.getFilesDir();
        // mkdir creates only one level, which is enough because pluginapk sits directly under the
        // files directory.
        home.mkdir();
        File pluginsdir = new File(home, "pluginapk");
        pluginsdir.mkdir();
        pluginDir = pluginsdir.getAbsolutePath();
    }

    /**
     * Produces lower-case hex with two digits per byte: bytes 0x0A and 0xFF give 0aff. Null or
     * empty input returns null.
     */
    public static String toHex(byte[] buff){
        if(buff==null || buff.length<=0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(buff.length*2);
        for(int i=0;i<buff.length;i++) {
            // Values below 16 get a leading zero, because Long.toString gives them a single digit.
            if((buff[i]&0xFF)<16) {
                sb.append("0");
            }
            sb.append(Long.toString(buff[i]&0xFF,16));
        }
        return sb.toString();
    }

    public static ApkLoader loadApk(String apkpath)throws Exception{
        if(TextUtils.isEmpty(apkpath))
            return null;

        File apk;
        File pluginDir;
        String libdir = "";
        String md5 = "";
        String resPath = LuaEngine.getResPath();
        // A path that exists on disk is hashed and copied directly. Any other name is read from
        // res/ inside the resource path.
        if(new File(apkpath).exists()){
            md5 = Md5Utils.getMD5(new File(apkpath));
            ApkLoader pluginLoader = plugins.get(md5);
            if(pluginLoader!=null)
                return pluginLoader;

            pluginDir = new File(PluginLoader2.pluginDir, md5);
            pluginDir.mkdir();
            apk = new File(pluginDir.getAbsolutePath(), "base.apk");

            try{
                FileUtils.copyFile(new File(apkpath), apk);
            } catch (Exception e){
                e.printStackTrace();
                throw new Exception(e);
            }
        }else {
            InputStream fis = null;
            try {
                fis = AssistUtils.openResStream(resPath, "res/" + apkpath);
                md5 = toHex(Md5Utils.getMD5(fis));
                ApkLoader pluginLoader = plugins.get(md5);
                if (pluginLoader != null)
                    return pluginLoader;

                // Rewinds the stream after hashing so the whole APK is written. A stream that
                // cannot reset throws, and the load fails.
                fis.reset();

                pluginDir = new File(PluginLoader2.pluginDir, md5);
                pluginDir.mkdir();
                apk = new File(pluginDir.getAbsolutePath(), "base.apk");

                AssistUtils.writeStreamToFile(apk.getAbsolutePath(), fis);
            } catch (Exception e){
                throw e;
            }
            if(fis!=null){
                try{
                    fis.close();
                } catch(Exception e) {
                    //不作处理
                }
            }
        }
        try{
            if(apk.exists()){
                File subdir = new File(pluginDir, "lib");
                subdir.mkdir();
                boolean bexists = false;
                // ARM devices try armeabi-v7a first and then armeabi; x86 devices try only x86.
                // Extraction errors are ignored, and loading goes on without a library folder of
                // its own.
                if(!AssistNative.isX86()){
                    bexists = AssistUtils.extractZipDir(apk.getAbsolutePath(), "lib/armeabi-v7a", pluginDir.getAbsolutePath());
                    if(bexists){
                        libdir = pluginDir.getAbsolutePath() + "/lib/armeabi-v7a";
                    } else {
                        bexists = AssistUtils.extractZipDir(apk.getAbsolutePath(), "lib/armeabi", pluginDir.getAbsolutePath());
                        if(bexists){
                            libdir = pluginDir.getAbsolutePath() + "/lib/armeabi";
                        }
                    }
                }else {
                    bexists = AssistUtils.extractZipDir(apk.getAbsolutePath(), "lib/x86", pluginDir.getAbsolutePath());
                    if(bexists){
                        libdir = pluginDir.getAbsolutePath() + "/lib/x86";
                    }
                }
            }
        }catch (Exception e){
            //不处理
        }

        try{
            if(TextUtils.isEmpty(libdir)){
                // When no ABI matched, the plugin folder itself is used as the native library
                // path.
                libdir = pluginDir.getAbsolutePath();
            }
            // The plugin folder also holds the optimized dex output. The app class loader is the
            // parent, so classes the host already has resolve to the host's copies.
            DexClassLoader loader = new DexClassLoader(apk.getAbsolutePath(),pluginDir.getAbsolutePath(),
                    libdir, appContext.getClassLoader());
            ApkLoader pluginLoader = new ApkLoader(apk.getAbsolutePath(), loader);
            plugins.put(md5, pluginLoader);
            return pluginLoader;
        }catch (Exception e){
            throw e;
        }
    }
}
