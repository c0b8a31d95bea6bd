package com.nx.assist.lua;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/** Java interfaces answered by Lua functions of the same names, as the engine builds the proxies. */
@RunWith(RobolectricTestRunner.class)
public class LuaProxyHandlerTest {

    /**
     * Running the chunk defines the Lua functions as globals before any proxy method is called.
     */
    private static LuaState lua(String code) {
        LuaState lua = new LuaState();
        LuaNative.stack(lua.state).globals.load(code).call();
        return lua;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, LuaProxyHandler handler) {
        // The handler is installed for this one interface, so every call on the proxy, toString
        // and hashCode included, goes through it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler);
    }

    @Test
    public void adapterCallsRunLuaFunctionsWithConvertedResults() {
        LuaState lua = lua("function getCount() return 3 end "
                + "function getItemId(i) return i * 10 end "
                + "function getItem(i) return 'item' .. i end "
                + "function isEmpty() return nil end "
                + "function isEnabled(i) return i > 1 end");
        LuaProxyHandler handler = new LuaProxyHandler(lua, "grid");
        IGridAdapter grid = proxy(IGridAdapter.class, handler);
        assertEquals(3L, grid.getCount());
        // The int argument reaches Lua as a number, so getItemId(2) answers 2 * 10 = 20.
        assertEquals(20L, grid.getItemId(2));
        assertEquals("item1", grid.getItem(1));
        // a Lua function that gives nothing answers false for a boolean
        assertFalse(grid.isEmpty());
        assertTrue(grid.isEnabled(2));
        assertFalse(grid.isEnabled(1));
        // Object methods are answered by the handler, not by Lua: the name given to the
        // constructor prefixes toString, and hashCode is the identity hash.
        assertTrue(grid.toString().startsWith("grid@"));
        assertEquals(System.identityHashCode(grid), grid.hashCode());

        // a missing function answers null; after close nothing is called
        IListAdapter list = proxy(IListAdapter.class, handler);
        // The same handler backs a proxy of a second interface as well.
        assertNull(list.getView(0, null, null));
        // Closing the handler silences every proxy built on it: getItem exists in Lua yet answers
        // null below.
        handler.close();
        assertNull(list.getItem(1));
    }

    @Test
    public void primitiveResultsWithoutAValueAnswerZeroOrFalse() {
        // error() inside the Lua function reaches the Java caller as the primitive default, not as
        // an exception.
        LuaProxyHandler handler = new LuaProxyHandler(lua("function getCount() error('broken') end"), "grid");
        IGridAdapter grid = proxy(IGridAdapter.class, handler);
        // no Lua function, a failing one, and a closed handler
        assertEquals(0L, grid.getViewTypeCount());
        assertFalse(grid.hasStableIds());
        assertEquals(0L, grid.getCount());
        handler.close();
        assertEquals(0L, grid.getItemId(1));
    }

    @Test
    public void mailCallbackReachesLua() {
        LuaState lua = lua("function onSuccess() ok = true end function onFailed(msg) err = msg end");
        // The globals are read back through this state to show the callbacks wrote to its globals
        // table.
        long main = lua.state;
        IOnMailResult result = proxy(IOnMailResult.class, new LuaProxyHandler(lua, "mail"));
        result.onSuccess();
        result.onFailed("no route");
        LuaValue globals = LuaNative.stack(main).globals;
        assertTrue(globals.get("ok").toboolean());
        assertEquals("no route", globals.get("err").tojstring());
    }
}
