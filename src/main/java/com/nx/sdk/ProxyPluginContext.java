package com.nx.sdk;

import android.os.Handler;
import android.os.Looper;

import com.nx.assist.AssistUtils;
import com.nx.main.service.ScriptStatus;

public class ProxyPluginContext {
    private static Handler mHandler;
    static ScriptStatus mScript;

    public static void setService(ScriptStatus service) {
        mHandler = new Handler(Looper.getMainLooper());
        mScript = service;
    }

    public boolean pauseScript() {
        if (null != mHandler && null != mScript) {
            mHandler.post(new PauseScriptTask(this));
            return true;
        }

        return false;
    }

    public int getScriptState() {
        try {
            if (null != mScript)
                return mScript.getLaunchState();
        } catch (Exception e) {
        }
        return -1;
    }

    public boolean isReady() {
        try {
            if (null != mScript)
                return mScript.isScriptLoaded();
        } catch (Exception e) {
        }
        return false;
    }

    public boolean checkNodeServicePermission() {
        return AssistUtils.hasNodeServicePermission();
    }

    public boolean loadScript() {
        try {
            if (null != mScript)
                return mScript.loadScript();
        } catch (Exception e) {
        }
        return false;
    }

    public boolean startScript() {
        if (null != mHandler && null != mScript) {
            mHandler.post(new StartScriptTask(this));
            return true;
        }
        return false;
    }

    public boolean stopScript() {
        if (null != mHandler && null != mScript) {
            mHandler.post(new StopScriptTask(this));
            return true;
        }
        return false;
    }

    public boolean checkSnapServicePermission() {
        return true;
    }

    public boolean isAccessibilityMode() {
        return false;
    }
}
