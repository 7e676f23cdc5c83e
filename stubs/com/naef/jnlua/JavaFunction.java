/*
 * Stand-in for JNLua's JavaFunction (the game engine's Lua bridge): a Java function Lua can call.
 */
package com.naef.jnlua;

public interface JavaFunction {
    /**
     * Called with a LuaState whose stack holds the call's arguments; returns how many values from
     * the top of the stack go back to Lua.
     */
    int invoke(LuaState luaState);
}
