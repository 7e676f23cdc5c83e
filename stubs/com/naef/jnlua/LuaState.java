/*
 * Stand-in for JNLua's LuaState (the game engine's Lua bridge), over LuaJ, with only the members
 * the project calls. Indexes are as in Lua's C API: 1 to top, negative from the top. The check
 * methods raise a Lua argument error on a wrong type; the to methods never raise.
 * new LuaState() is a complete state whose require "plugin.x" creates plugin.x.LuaLoader, calls
 * it with the module name as argument 1 and returns the value it leaves on top.
 */
package com.naef.jnlua;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuajavaLib;

public class LuaState {
    private final Globals globals;
    private final String functionName;
    private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

    public LuaState() {
        this(JsePlatform.standardGlobals(), null, LuaValue.NONE);
        globals.load(new GameLuajavaLib());
        ((LuaTable) globals.get("package").get("searchers")).insert(2, new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                final String name = args.checkjstring(1);
                final Class<?> loader;
                try {
                    loader = Class.forName(name + ".LuaLoader");
                } catch (ClassNotFoundException e) {
                    return valueOf("\n\tno class '" + name + ".LuaLoader'");
                }
                return function(name, new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        try {
                            return ((JavaFunction) loader.getConstructor().newInstance()).invoke(luaState);
                        } catch (ReflectiveOperationException e) {
                            throw new LuaRuntimeException("cannot create " + loader.getName() + ": " + e);
                        }
                    }
                });
            }
        });
    }

    private LuaState(Globals globals, String functionName, Varargs args) {
        this.globals = globals;
        this.functionName = functionName;
        for (int i = 1; i <= args.narg(); i++)
            stack.add(args.arg(i));
    }

    /** LuaJ's luajava, loading classes as the game's own classes are loaded, not from the system. */
    public static class GameLuajavaLib extends LuajavaLib {
        @Override
        protected Class<?> classForName(String name) throws ClassNotFoundException {
            return Class.forName(name, true, LuaState.class.getClassLoader());
        }
    }

    /** The state's global table, where the host runs the game. */
    public Globals getGlobals() {
        return globals;
    }

    /** A Lua function that calls the Java function with a new state holding the call's arguments. */
    private LuaValue function(final String luaName, final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaState luaState = new LuaState(globals, luaName, args);
                int results;
                try {
                    results = function.invoke(luaState);
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                return luaState.values(luaState.stack.size() - results);
            }
        };
    }

    Varargs values(int from) {
        return LuaValue.varargsOf(stack.subList(from, stack.size()).toArray(new LuaValue[0]));
    }

    LuaValue value(int index) {
        int i = absIndex(index);
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NONE;
    }

    /**
     * Only real stack positions are mapped. Lua's pseudo-indices, such as the registry index, fall
     * outside 1 to top and read as no value here. In Lua's C API they address those special
     * tables.
     */
    private int absIndex(int index) {
        return index < 0 ? stack.size() + 1 + index : index;
    }

    LuaRuntimeException argError(int index, String expected) {
        LuaValue value = value(index);
        String got = value == LuaValue.NONE ? "no value" : value.typename();
        return new LuaRuntimeException("bad argument #" + absIndex(index)
                + (functionName != null ? " to '" + functionName + "'" : "")
                + " (" + expected + " expected, got " + got + ")");
    }

    // Stack

    public void setTop(int index) {
        int top = absIndex(index);
        while (stack.size() > top)
            stack.remove(stack.size() - 1);
        while (stack.size() < top)
            stack.add(LuaValue.NIL);
    }

    public void pop(int count) {
        setTop(stack.size() - count);
    }

    /**
     * In this stub, close only empties this stack, and the shared globals stay usable. JNLua's
     * close shuts down the whole Lua state.
     */
    public void close() {
        stack.clear();
    }

    // Push

    public void pushNil() {
        stack.add(LuaValue.NIL);
    }

    public void pushBoolean(boolean value) {
        stack.add(LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        stack.add(LuaValue.valueOf(value));
    }

    public void pushString(String value) {
        stack.add(value != null ? LuaValue.valueOf(value) : LuaValue.NIL);
    }

    public void pushJavaObject(Object object) {
        stack.add(toLua(object));
    }

    /**
     * null to nil; Boolean, Number and String as themselves; byte[] to a string of those bytes;
     * Map to a table; List and arrays to sequences; anything else to userdata.
     */
    static LuaValue toLua(Object object) {
        if (object == null)
            return LuaValue.NIL;
        if (object instanceof LuaValue)
            return (LuaValue) object;
        if (object instanceof Boolean)
            return LuaValue.valueOf((Boolean) object);
        if (object instanceof Number)
            return LuaValue.valueOf(((Number) object).doubleValue());
        if (object instanceof String)
            return LuaValue.valueOf((String) object);
        if (object instanceof byte[])
            return LuaValue.valueOf((byte[]) object);
        if (object instanceof Map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet())
                table.set(toLua(entry.getKey()), toLua(entry.getValue()));
            return table;
        }
        if (object instanceof List)
            object = ((List<?>) object).toArray();
        if (object.getClass().isArray()) {
            LuaTable table = new LuaTable();
            for (int i = 0; i < Array.getLength(object); i++)
                table.set(i + 1, toLua(Array.get(object, i)));
            return table;
        }
        return LuaValue.userdataOf(object);
    }

    /** Pushes a table of the functions and returns 1. */
    public int pushModuleTable(NamedJavaFunction[] functions) {
        stack.add(moduleTable(functions));
        return 1;
    }

    /** Sets the global table name to the functions and leaves it on the stack. */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaTable table = moduleTable(functions);
        globals.set(name, table);
        stack.add(table);
    }

    private LuaTable moduleTable(NamedJavaFunction[] functions) {
        LuaTable table = new LuaTable();
        for (NamedJavaFunction function : functions)
            table.set(function.getName(), function(function.getName(), function));
        return table;
    }

    public void getField(int index, String key) {
        stack.add(value(index).get(key));
    }

    // Type tests and conversions

    public LuaType type(int index) {
        LuaValue value = value(index);
        if (value == LuaValue.NONE)
            return null;
        switch (value.type()) {
            case LuaValue.TNIL: return LuaType.NIL;
            case LuaValue.TBOOLEAN: return LuaType.BOOLEAN;
            case LuaValue.TNUMBER: return LuaType.NUMBER;
            case LuaValue.TSTRING: return LuaType.STRING;
            case LuaValue.TTABLE: return LuaType.TABLE;
            case LuaValue.TFUNCTION: return LuaType.FUNCTION;
            case LuaValue.TTHREAD: return LuaType.THREAD;
            default: return LuaType.USERDATA;
        }
    }

    public boolean isNil(int index) {
        return value(index).isnil();
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public int toInteger(int index) {
        return value(index).isnumber() ? value(index).toint() : 0;
    }

    public String toString(int index) {
        return value(index).isstring() ? value(index).tojstring() : null;
    }

    // Checks

    public void checkType(int index, LuaType type) {
        if (type(index) != type)
            throw argError(index, type.name().toLowerCase());
    }

    public boolean checkBoolean(int index) {
        if (!value(index).isboolean())
            throw argError(index, "boolean");
        return value(index).toboolean();
    }

    public double checkNumber(int index) {
        if (!value(index).isnumber())
            throw argError(index, "number");
        return value(index).todouble();
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    /** Accepts strings and numbers, as Lua does. */
    public String checkString(int index) {
        if (!value(index).isstring())
            throw argError(index, "string");
        return value(index).tojstring();
    }

    public byte[] checkBytes(int index) {
        if (!value(index).isstring())
            throw argError(index, "string");
        LuaString string = value(index).strvalue();
        byte[] bytes = new byte[string.rawlen()];
        string.copyInto(0, bytes, 0, bytes.length);
        return bytes;
    }

    LuaValue checkFunction(int index) {
        if (!value(index).isfunction())
            throw argError(index, "function");
        return value(index);
    }

    /** A table whose string keys hold values of the given type (strings: strings or numbers). */
    public <T> Map<String, T> checkStringKeysMap(int index, Class<T> valueClass) {
        LuaTable table = checkTable(index);
        Map<String, T> map = new HashMap<String, T>();
        for (LuaValue key : table.keys()) {
            LuaValue value = table.get(key);
            if (!key.isstring() || !value.isstring())
                throw argError(index, "table of strings");
            map.put(key.tojstring(), valueClass.cast(value.tojstring()));
        }
        return map;
    }

    /** A string-keyed table: strings, numbers as doubles, booleans and tables as Bundles. */
    public Bundle checkBundle(int index) {
        return toBundle(checkTable(index));
    }

    private LuaTable checkTable(int index) {
        if (!value(index).istable())
            throw argError(index, "table");
        return (LuaTable) value(index);
    }

    private static Bundle toBundle(LuaTable table) {
        Bundle bundle = new Bundle();
        for (LuaValue key : table.keys()) {
            LuaValue value = table.get(key);
            String name = key.tojstring();
            if (value.type() == LuaValue.TNUMBER)
                bundle.putDouble(name, value.todouble());
            else if (value.isstring())
                bundle.putString(name, value.tojstring());
            else if (value.isboolean())
                bundle.putBoolean(name, value.toboolean());
            else if (value.istable())
                bundle.putBundle(name, toBundle((LuaTable) value));
        }
        return bundle;
    }
}
