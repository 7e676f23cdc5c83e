/*
 * Stand-in for JNLua's LuaRuntimeException (the game engine's Lua bridge): a Lua error raised from
 * Java. A Java function that throws it raises the error in the calling Lua code.
 */
package com.naef.jnlua;

public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String message) {
        super(message);
    }
}
