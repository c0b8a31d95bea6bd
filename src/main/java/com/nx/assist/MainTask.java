package com.nx.assist;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * First task of the core process (entry.main, started through app_process). args[0] is the
 * app's package name: the core takes that package's context, starts the assist layer on it and
 * feeds screen rotation to the engine.
 */
class MainTask implements Runnable {
    final String[] args;

    MainTask(String[] args) {
        this.args = args;
    }

    @Override
    public void run() {
        try {
            Context context = getSystemContext();
            try {
                // CONTEXT_INCLUDE_CODE lets the context load that package's classes;
                // CONTEXT_IGNORE_SECURITY is needed with it for a package that is not the
                // caller's.
                context = context.createPackageContext(this.args[0],
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                Log.i("NX", "core: no package " + this.args[0] + ", using the system context");
            }
            AssistUtils.startAssist(context);
            new RotateMgr().startWatch(context);
            Log.i("NX", "core started for " + this.args[0]);
        } catch (Exception e) {
            // Any failure, including no system context, is only logged; the task then ends without
            // the assist layer.
            Log.i("NX", "core err:" + e);
        }
    }

    /** A process started through app_process has no application: it makes a system one. */
    private static Context getSystemContext() throws Exception {
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
        if (thread == null) {
            thread = activityThread.getMethod("systemMain").invoke(null);
        }
        Method getSystemContext = activityThread.getMethod("getSystemContext");
        return (Context) getSystemContext.invoke(thread);
    }
}
