/*
 * Keeps native code told of the screen rotation. startWatch pushes the current rotation, then
 * registers this binder with the system window service through reflection on hidden classes.
 * Incoming rotation calls are decoded by hand in onTransact, which forwards each value to
 * AssistNative.setRotate.
 */
package com.nx.assist;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.IRotationWatcher;
import android.view.WindowManager;

import com.nx.core.wrappers.ReflectHelper;

import java.lang.reflect.Method;

public class RotateMgr extends IRotationWatcher.Stub {
    private static Object rotationService = null;
    private static IRotationWatcher watcher = null;
    private static final ReflectHelper helper = new ReflectHelper();

    @Override
    public void onRotationChanged(int rotation) throws RemoteException {
    }

    public void startWatch(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Seeds the native side with a value before any rotation call arrives.
        AssistNative.setRotate(wm.getDefaultDisplay().getRotation());

        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getDeclaredMethod("getService",
                    new Class[]{String.class});
            Object windowBinder  = getService.invoke(null,new Object[]{"window"});
            Class<?> stubClass = Class.forName("android.view.IWindowManager$Stub");
            Method asInterface = stubClass.getMethod("asInterface",new Class[]{IBinder.class});
            Object windowManager  = asInterface.invoke(null,windowBinder);
            Class<?> windowManagerClass = windowManager.getClass();
            // Parameter types are found by method name rather than hard-coded, because the call
            // below passes an extra int (0) from O onward and only the watcher before that.
            Class<?>[] typeArray = AssistUtils.findParamTypes(windowManagerClass,"watchRotation");
            Method method = windowManagerClass.getDeclaredMethod("watchRotation", typeArray);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                method.invoke(windowManager, new Object[]{this,0});
            }
            else {
                method.invoke(windowManager, new Object[]{this});
            }
        }
        catch (Exception err) {
            Log.i("NX","err:" + err.toString());
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("android.view.IRotationWatcher");
                return true;
            }
            // This code is treated as the rotation callback: after checking the interface token,
            // it reads the rotation int and passes it straight to native code, without going
            // through onRotationChanged.
            case IBinder.FIRST_CALL_TRANSACTION:
            {
                data.enforceInterface("android.view.IRotationWatcher");
                int rot = data.readInt();
                AssistNative.setRotate(rot);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

}
