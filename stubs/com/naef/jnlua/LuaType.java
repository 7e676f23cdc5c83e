/*
 * Stand-in for JNLua's LuaType (the game engine's Lua bridge).
 */
package com.naef.jnlua;

public enum LuaType {
    NIL, BOOLEAN, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
