/*
 * Stand-in for the game engine's native part of plugin.tpnlibrarybase.LuaCallback: a Robolectric
 * shadow of its four native methods. An invocation from any thread is posted to the main looper,
 * which is the Lua thread; a released callback is not called. A Lua error in the callback is
 * logged, as the engine reports it, and does not reach the caller.
 */
package com.naef.jnlua;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import plugin.tpnlibrarybase.LuaCallback;

@Implements(LuaCallback.class)
public class ShadowLuaCallback {
    // A pending call holds the shadow and through it the real object, which stays reachable, so
    // the collector does not release the callback before the call runs.
    @RealObject
    private LuaCallback realObject;
    private volatile LuaValue function;

    @Implementation
    protected void setLuaCallbackFromLua(LuaState luaState, int index) {
        function = luaState.checkFunction(index);
    }

    @Implementation
    protected void releaseLuaCallback() {
        function = null;
    }

    @Implementation
    protected void internalLuaInvokeWith(LuaState luaState) {
        final Varargs args = luaState.values(0);
        post(new Runnable() {
            @Override
            public void run() {
                call(args);
            }
        });
    }

    @Implementation
    protected void internalLuaInvokeWithWithoutLuaState(final Object[] args) {
        post(new Runnable() {
            @Override
            public void run() {
                LuaValue[] values = new LuaValue[args.length];
                for (int i = 0; i < args.length; i++)
                    values[i] = LuaState.toLua(args[i]);
                call(LuaValue.varargsOf(values));
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void call(Varargs args) {
        LuaValue callback = function;
        if (callback == null)
            return;
        try {
            callback.invoke(args);
        } catch (LuaError e) {
            Log.e("Lua", e.getMessage());
        }
    }
}
