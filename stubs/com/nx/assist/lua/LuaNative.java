/*
 * STAND-IN for the Lua VM's native bridge, com.nx.assist.lua.LuaNative (the engine's Lua C API over
 * JNI, long L = lua_State*). The native Lua library is not in the tree; this stand-in runs on luaj
 * (org.luaj:luaj-jse): a long handle names a luaj value stack that shares the globals and registry
 * of its state. Indexes follow the C API: 1..n from the bottom, -1 the top, -1001000 the registry.
 * snapShotJava captures what the app shows (its visible activity and overlay windows), not the
 * device's whole screen.
 */
package com.nx.assist.lua;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

public class LuaNative {
    static final int LUA_REGISTRYINDEX = -1001000;
    /** luaL_ref's answer for a nil value. */
    static final int LUA_REFNIL = -1;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Stack> sStacks = new ConcurrentHashMap<>();
    private static final List<LuaProxyHandler> sInvokeHandlers = new ArrayList<>();

    /** One Lua thread's value stack; threads of one state share its globals and registry. */
    static final class Stack {
        final Globals globals;
        final LuaTable registry;
        final LuaThread thread;
        final ArrayList<LuaValue> values = new ArrayList<>();

        Stack(Globals globals, LuaTable registry, LuaThread thread) {
            this.globals = globals;
            this.registry = registry;
            this.thread = thread;
        }
    }

    /** Opens a new state with the standard libraries and answers its handle. */
    static long openState() {
        return register(new Stack(JsePlatform.standardGlobals(), new LuaTable(), null));
    }

    private static long register(Stack stack) {
        long handle = sNextHandle.getAndIncrement();
        sStacks.put(handle, stack);
        return handle;
    }

    static Stack stack(long L) {
        Stack stack = sStacks.get(L);
        if (stack == null) {
            throw new IllegalStateException("no Lua state " + L);
        }
        return stack;
    }

    /**
     * Only the registry pseudo-index is known here. An upvalue index lies below it, so it is read
     * as a stack offset and gives nil, where the C API resolves the upvalue.
     */
    private static LuaValue at(Stack s, int idx) {
        if (idx == LUA_REGISTRYINDEX) {
            return s.registry;
        }
        int i = idx > 0 ? idx - 1 : s.values.size() + idx;
        if (i < 0 || i >= s.values.size()) {
            return LuaValue.NIL;
        }
        return s.values.get(i);
    }

    private static LuaValue pop(Stack s) {
        return s.values.remove(s.values.size() - 1);
    }

    private static void push(long L, LuaValue value) {
        Stack s = stack(L);
        synchronized (s) {
            s.values.add(value);
        }
    }

    private static LuaValue get(long L, int idx) {
        Stack s = stack(L);
        synchronized (s) {
            return at(s, idx);
        }
    }

    /** Lua value to Java: nil null, boolean Boolean, number Double, string String, userdata its object. */
    static Object toJava(LuaValue v) {
        if (v.isnil()) {
            return null;
        }
        if (v.isboolean()) {
            return v.toboolean();
        }
        if (v.type() == LuaValue.TNUMBER) {
            return v.todouble();
        }
        if (v.type() == LuaValue.TSTRING) {
            return v.tojstring();
        }
        if (v.isuserdata()) {
            return v.touserdata();
        }
        return v;
    }

    public static int getTop(long L) {
        Stack s = stack(L);
        synchronized (s) {
            return s.values.size();
        }
    }

    public static boolean isString(long L, int idx) {
        return get(L, idx).isstring();
    }

    public static boolean isNumber(long L, int idx) {
        return get(L, idx).isnumber();
    }

    public static boolean isObject(long L, int idx) {
        return get(L, idx).isuserdata();
    }

    public static String toString(long L, int idx) {
        LuaValue v = get(L, idx);
        return v.isstring() ? v.tojstring() : null;
    }

    public static Double toNumber(long L, int idx) {
        return get(L, idx).todouble();
    }

    public static Object toJavaObject(long L, int idx) {
        return toJava(get(L, idx));
    }

    public static void pushNil(long L) {
        push(L, LuaValue.NIL);
    }

    public static void pushString(long L, String value) {
        push(L, value == null ? LuaValue.NIL : LuaValue.valueOf(value));
    }

    public static void pushBoolean(long L, boolean value) {
        push(L, LuaValue.valueOf(value));
    }

    public static void pushInteger(long L, int value) {
        push(L, LuaValue.valueOf(value));
    }

    /** Pushes the object as userdata whose methods Lua can call. */
    public static void pushJavaObject(long L, Object obj) {
        if (obj == null) {
            push(L, LuaValue.NIL);
            return;
        }
        LuaValue v = CoerceJavaToLua.coerce(obj);
        push(L, v.isuserdata() ? v : LuaValue.userdataOf(obj));
    }

    public static void newtable(long L) {
        push(L, new LuaTable());
    }

    /** t[k] = v with t at idx, k just below the top and v the top; pops k and v. */
    public static void setTable(long L, int idx) {
        Stack s = stack(L);
        synchronized (s) {
            LuaValue table = at(s, idx);
            LuaValue value = pop(s);
            LuaValue key = pop(s);
            table.set(key, value);
        }
    }

    /** lua_newthread: a new stack on the same state, its thread pushed on L. */
    public static long newthread(long L) {
        Stack s = stack(L);
        Stack child = new Stack(s.globals, s.registry, new LuaThread(s.globals, LuaValue.NIL));
        long handle = register(child);
        push(L, child.thread);
        return handle;
    }

    /** luaL_ref: pops the top value into the table at t and answers its key. */
    public static int Lref(long L, int t) {
        Stack s = stack(L);
        LuaValue table;
        LuaValue value;
        synchronized (s) {
            table = at(s, t);
            value = pop(s);
        }
        if (value.isnil()) {
            return LUA_REFNIL;
        }
        // The free key is found by scanning up from 1 with get and set, which can run the table's
        // metamethods. luaL_ref uses raw access and a free list.
        synchronized (table) {
            int ref = 1;
            while (!table.get(ref).isnil()) {
                ref++;
            }
            table.set(ref, value);
            return ref;
        }
    }

    /** luaL_unref: frees the key; a thread freed from the registry closes its handle. */
    public static void LunRef(long L, int t, int ref) {
        if (ref < 0) {
            return;
        }
        Stack s = stack(L);
        LuaValue table;
        synchronized (s) {
            table = at(s, t);
        }
        LuaValue old;
        // This is a plain set, so __newindex can run; luaL_unref writes raw.
        synchronized (table) {
            old = table.get(ref);
            table.set(ref, LuaValue.NIL);
        }
        if (old.isthread()) {
            for (Map.Entry<Long, Stack> entry : sStacks.entrySet()) {
                if (entry.getValue().thread == old) {
                    sStacks.remove(entry.getKey());
                }
            }
        }
    }

    public static void addInvokeHandleRef(LuaProxyHandler handler) {
        synchronized (sInvokeHandlers) {
            sInvokeHandlers.add(handler);
        }
    }

    /** A Lua number as the Java number type a method returns; the Double itself for other types. */
    public static Object convertLuaNumber(Double d, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return d.intValue();
        }
        if (type == long.class || type == Long.class) {
            return d.longValue();
        }
        if (type == float.class || type == Float.class) {
            return d.floatValue();
        }
        if (type == short.class || type == Short.class) {
            return d.shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return d.byteValue();
        }
        return d;
    }

    /** The asked rectangle of the screen; what lies outside the screen stays blank. */
    public static Bitmap snapShotJava(int x, int y, int width, int height) {
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        FutureTask<Bitmap> screen = new FutureTask<>(LuaNative::drawScreen);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            screen.run();
        } else {
            new Handler(Looper.getMainLooper()).post(screen);
        }
        try {
            new Canvas(shot).drawBitmap(screen.get(), -x, -y, null);
        } catch (Exception e) {
        }
        return shot;
    }

    /** The app's visible windows, lowest window type first, drawn where they are on a screen-size bitmap. */
    private static Bitmap drawScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        windows.sort(Comparator.comparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
        int[] at = new int[2];
        for (View window : windows) {
            if (window.getVisibility() == View.VISIBLE) {
                window.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        return screen;
    }
}
