/*
 * STAND-IN for the engine's Lua state wrapper, com.nx.assist.lua.LuaState (a lua_State handle, or a
 * reference to one value of it), on luaj like LuaNative. The native engine creates these; here
 * new LuaState() opens a luaj state with the standard libraries.
 */
package com.nx.assist.lua;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public class LuaState {
    /** The LuaNative handle of the stack this state works on. */
    public long state;
    /** The referenced value, null for the state itself. */
    private LuaValue value;

    public LuaState() {
        this.state = LuaNative.openState();
    }

    private LuaState(long state, LuaValue value) {
        this.state = state;
        this.value = value;
    }

    /** The global of that name in this Lua state. */
    public LuaState getFunction(String name) {
        return new LuaState(state, LuaNative.stack(state).globals.get(name));
    }

    public boolean isNil() {
        return value == null || value.isnil();
    }

    /** Calls the referenced value with the arguments and answers its first result as Java. */
    public Object call(Object[] args) {
        LuaValue[] luaArgs = new LuaValue[args == null ? 0 : args.length];
        for (int i = 0; i < luaArgs.length; i++) {
            luaArgs[i] = args[i] == null ? LuaValue.NIL : CoerceJavaToLua.coerce(args[i]);
        }
        Varargs result = value.invoke(LuaValue.varargsOf(luaArgs));
        return LuaNative.toJava(result.arg1());
    }

    /** Releases the reference. */
    @Override
    public void finalize() {
        value = null;
    }
}
