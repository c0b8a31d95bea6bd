/*
 * Loads an external plugin APK. It builds an AssetManager and Resources over the APK file and
 * wraps them in a PluginContext. It then uses the supplied class loader to find the PluginRegistry
 * class and the registry class named in the APK's metadata. loadPlugin later produces plugin
 * objects by calling the registry's static load methods through reflection. A failure during setup
 * is caught and leaves the affected fields null, so callers get null from getAssets, getResources
 * or loadPlugin rather than an exception.
 */
package com.nx.assist.lua;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.nx.assist.AssistUtils;

import java.lang.reflect.Method;

public class ApkLoader {
    private String mApkPath;
    private ClassLoader mClassLoader = null;
    private Class mPluginRegistryClass = null;
    private AssetManager mAssetManager = null;
    private Resources mResource = null;
    private PluginContext mPluginContext = null;
    private Method loadDefault = null;
    private Method load = null;

    /**
     * The class loader must already see the APK's classes, since this class only looks classes up
     * through it. The SDK lookup runs last, after mPluginContext exists, because loadPlugin passes
     * that context on.
     */
    public ApkLoader(String apkPath, ClassLoader cl) {
        mApkPath = apkPath;
        mClassLoader = cl;
        try {
            // 下面两句代码就是用来加沙箱外部的资源文件
            AssetManager assetManager = AssetManager.class.newInstance();
            // addAssetPath is hidden framework API and is reached by reflection; after the call,
            // the fresh AssetManager reads from the APK path.
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath",
                    String.class);
            addAssetPath.invoke(assetManager, apkPath);
            mAssetManager = assetManager;


            // Display metrics and configuration are taken from the host context, so plugin
            // resources resolve for the same screen and locale.
            Resources superRes = AssistUtils.getContext().getResources();
            mResource = new Resources(mAssetManager,
                    superRes.getDisplayMetrics(),
                    superRes.getConfiguration());

            mPluginContext = new PluginContext(AssistUtils.getContext(), this);
        } catch (Exception e) {
        }

        loadAutoJSPluginSdk(apkPath);
    }

    private void loadAutoJSPluginSdk(String pluginApk) {
        try {

            // If PluginRegistry cannot be resolved through mClassLoader, the exception ends setup
            // here and both load methods stay null.
            mPluginRegistryClass = Class.forName("org.autojs.plugin.sdk.PluginRegistry", true, mClassLoader);

            PackageInfo pluginPackageInfo = AssistUtils.getContext().getPackageManager()
                    .getPackageArchiveInfo(pluginApk, PackageManager.GET_META_DATA);
            String pluginRegistry = pluginPackageInfo.applicationInfo.metaData
                    .getString("org.autojs.plugin.sdk.registry");
            // Without the registry metadata key, loadDefault and load stay null, so loadPlugin
            // returns null for every id.
            if (!TextUtils.isEmpty(pluginRegistry)) {
                Class<?> registryClass = Class.forName(pluginRegistry, true, mClassLoader);

                // An exception from the plugin's own onAttached is caught here, so the two load
                // methods are still looked up.
                try {
                    Method onAttachedMethod = registryClass.getDeclaredMethod("onAttached");
                    Object registry = registryClass.newInstance();
                    onAttachedMethod.invoke(registry);
                } catch (Exception e) {
                }
                loadDefault = mPluginRegistryClass.getDeclaredMethod("loadDefault", Context.class, Context.class, Object.class, Object.class);
                load = mPluginRegistryClass.getDeclaredMethod("load", String.class, Context.class, Context.class, Object.class, Object.class);
            }

        } catch (Exception e) {
        }
    }

    public String getApkPath(){
        return mApkPath;
    }

    public AssetManager getAssets(){
        return mAssetManager;
    }

    public ClassLoader getPluginLoader(){
        return mClassLoader;
    }

    public Resources getResources() {
        return mResource;
    }

    public Class<?> loadClass(String className) {
        Class<?> clz = null;
        try {
            clz = Class.forName(className, true, mClassLoader);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clz;
    }

    /**
     * An empty or null id selects loadDefault, and any other id selects load. Both are invoked as
     * static methods with the host context, the plugin context and the runtime. Any exception
     * yields null.
     */
    public Object loadPlugin(String pluginId) {
        try {
            if (loadDefault == null || load == null) return null;
            if (TextUtils.isEmpty(pluginId)) {
                return loadDefault.invoke(null, AssistUtils.getContext(),
                        mPluginContext,
                        Runtime.getRuntime(), null);
            } else {
                return load.invoke(null, pluginId,
                        AssistUtils.getContext(),
                        mPluginContext, Runtime.getRuntime(), null);
            }
        } catch (Exception e) {
        }

        return null;
    }

}
