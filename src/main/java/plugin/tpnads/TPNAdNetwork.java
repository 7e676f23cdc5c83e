package plugin.tpnads;

import android.content.Intent;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.RuntimeEvent;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * The Lua module of an ad network: init(settings) plus the functions of every wrapper that
 * addWrappers puts in wrappers. Full-screen ads tell the game with the runtime event "_ads" of
 * type "videoStarted" and "videoEnded", so it can pause around them.
 */
public abstract class TPNAdNetwork implements JavaFunction, TPNActivityListener {
    protected final ArrayList<WrapperBase> wrappers = new ArrayList<WrapperBase>();

    public TPNAdNetwork() {
        TPNEnvironmentBase.registerActivityListeners(this);
    }

    /**
     * Creates the network's wrappers and adds them to wrappers.
     */
    protected abstract void addWrappers();

    /**
     * Called by the Lua function init with its settings table.
     */
    protected abstract void init(Bundle settings);

    @Override
    public int invoke(LuaState L) {
        addWrappers();

        ArrayList<NamedJavaFunction> functions = new ArrayList<NamedJavaFunction>();
        functions.add(new initFunction());
        for (WrapperBase wrapper : wrappers) {
            wrapper.addFunctions(functions);
        }
        return L.pushModuleTable(functions.toArray(new NamedJavaFunction[0]));
    }

    protected void notifyVideoStarted() {
        dispatchVideoEvent("videoStarted");
    }

    protected void notifyVideoEnded() {
        dispatchVideoEvent("videoEnded");
    }

    private void dispatchVideoEvent(String type) {
        RuntimeEvent event = new RuntimeEvent("_ads");
        event.put("type", type);
        TPNEnvironmentBase.dispatchRuntimeEvent(event);
    }

    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {
        for (WrapperBase wrapper : wrappers) {
            wrapper.discardReferences();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            init(L.checkBundle(1));
            return 0;
        }
    }
}
