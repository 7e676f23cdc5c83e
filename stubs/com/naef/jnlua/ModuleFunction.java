/*
 * Stand-in for the game engine's ModuleFunction: a JavaFunction under the name it has in a module
 * table.
 */
package com.naef.jnlua;

public class ModuleFunction implements NamedJavaFunction {
    private final String name;
    private final JavaFunction function;

    public ModuleFunction(String name, JavaFunction function) {
        this.name = name;
        this.function = function;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int invoke(LuaState luaState) {
        return function.invoke(luaState);
    }
}
