/*
 * Stand-in for JNLua's NamedJavaFunction (the game engine's Lua bridge).
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
