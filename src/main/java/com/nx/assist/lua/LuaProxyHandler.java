/*
 * Implements Java interfaces in Lua. A proxy built on this handler routes each interface call to
 * the Lua function of the same name, run on a dedicated Lua thread, and converts the result to the
 * declared return type. Each call holds the handler's lock. After close, every call returns false,
 * zero or null.
 */
package com.nx.assist.lua;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class LuaProxyHandler implements InvocationHandler {

    private LuaState luaState;
    private long threadRef;
    private int registryRef;
    private String label = "";

    public LuaProxyHandler(LuaState lua, String id) {
        super();
        luaState = lua;
        // The constructor changes the state field of the LuaState it was given to the new thread,
        // so the caller's object now runs on that thread. Lref keeps a registry reference, which
        // close releases with LunRef.
        threadRef = LuaNative.newthread(luaState.state);
        // -1001000 is the Lua registry pseudo-index
        registryRef = LuaNative.Lref(luaState.state, -1001000);
        luaState.state = threadRef;
        label = id;
        LuaNative.addInvokeHandleRef(this);
    }

    synchronized public void close() {
        // A second close does nothing, because luaState is already null.
        if (luaState != null) {
            luaState.finalize();
            luaState = null;
            LuaNative.LunRef(threadRef, -1001000, registryRef);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        synchronized (this) {
            if (luaState == null) return zeroFor(method.getReturnType());
            String methodName = method.getName();
            // hashCode and toString are answered from the proxy's identity hash without calling
            // Lua; equals and all other names go to Lua.
            if (0 == methodName.compareTo("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (0 == methodName.compareTo("toString")) {
                return label + "@" + System.identityHashCode(proxy);
            }
            LuaState function = luaState.getFunction(methodName);
            if (function.isNil())
                return zeroFor(method.getReturnType());
            Class retType = method.getReturnType();
            Object ret = null;
            try {
                if (retType.equals(Void.class) || retType.equals(void.class))
                    function.call(args);
                else {
                    ret = function.call(args);
                    // Numbers that come back as Double are passed to convertLuaNumber with the
                    // declared return type.
                    if (ret != null && ret instanceof Double)
                        ret = LuaNative.convertLuaNumber((Double) ret, retType);

                }
            } catch (Exception e) {

                // A failing Lua call is only logged, and ret stays null, so the caller gets false,
                // zero or null.
                Log.i("NX", methodName + " " + e.getMessage());

            }
            // The function handle is released whether or not the call threw.
            function.finalize();
            // A primitive return cannot be null when unboxed, so a missing result becomes false
            // (also for Boolean) or zero.
            if (ret == null && (retType.equals(boolean.class)//原始数据类型
                    || retType.equals(Boolean.class)//包装类型
            ))
                ret = false;
            return ret == null ? zeroFor(retType) : ret;
        }
    }

    /** False or zero for a primitive return type, which cannot take null; null for any other. */
    private static Object zeroFor(Class<?> type) {
        if (type.equals(boolean.class))
            return false;
        return type.isPrimitive() && !type.equals(void.class) ? LuaNative.convertLuaNumber(0.0, type) : null;
    }
}
