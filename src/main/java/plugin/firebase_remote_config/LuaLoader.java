/*
 * Exposes Firebase Remote Config to Lua as a module of seven functions. init must run first: it
 * stores the shared instance in remoteConfig, which fetch, activateFetched and the three getters
 * read. fetch and activateFetched start asynchronous tasks, return nothing immediately and later
 * pass a boolean to the Lua callback given as argument 1. The getters read the active value for a
 * key synchronously. They return nil when the key has only the static default source.
 */
package plugin.firebase_remote_config;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import plugin.tpnlibrarybase.LuaCallback;

public class LuaLoader implements JavaFunction {

    /**
     * Assigned only by init.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Reads the key from argument 1. A static source means neither a default nor a remote value
     * exists for the key. In that case nil is pushed and null returned, so the caller pushes
     * nothing more yet still reports one result.
     */
    private FirebaseRemoteConfigValue getValueOrPushNil(LuaState L) {
        String key = L.checkString(1);
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            L.pushNil();
            return null;
        }

        return value;
    }

    @Override
    public int invoke(LuaState L) {

        ModuleFunction[] functions = new ModuleFunction[] {
                new ModuleFunction("init", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return init(L);
                    }
                }),
                new ModuleFunction("setDeveloperMode", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return setDeveloperMode(L);
                    }
                }),
                new ModuleFunction("fetch", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return fetch(L);
                    }
                }),
                new ModuleFunction("activateFetched", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return activateFetched(L);
                    }
                }),
                new ModuleFunction("getBoolean", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getBoolean(L);
                    }
                }),
                new ModuleFunction("getNumber", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getNumber(L);
                    }
                }),
                new ModuleFunction("getString", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return getString(L);
                    }
                }),

        };

        // pushModuleTable leaves the module table on the stack and returns its result count to
        // Lua.
        return L.pushModuleTable(functions);
    }

    private int init(LuaState L) {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        int status = remoteConfig.getInfo().getLastFetchStatus();
        // Returns true when the last fetch succeeded or was throttled. It returns false when no
        // fetch has happened yet or the last one failed. For example, before any fetch the status
        // is LAST_FETCH_STATUS_NO_FETCH_YET, which gives false.
        L.pushBoolean(status == FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED || status == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS);
        return 1;
    }

    private int setDeveloperMode(LuaState L) {
        // Uses a local instance rather than the field, so this works before init; Lua arguments
        // are ignored.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600);

        // The settings task is not awaited, so a fetch started right after may run before the
        // 3600-second interval is applied.
        remoteConfig.setConfigSettingsAsync(builder.build());
        return 0;
    }

    private int fetch(LuaState L) {
        // setTop(1) drops extra arguments or pads with nil so the callback is read from index 1.
        L.setTop(1);
        final LuaCallback fetchCallback = LuaCallback.fromLua(L, 1);
        Log.d("FirebaseRemoteConfig", "fetch called ");
        // A minimum interval of 0 asks for fresh values instead of cached ones, overriding the
        // 3600 seconds set by setDeveloperMode.
        remoteConfig.fetch(0)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("FirebaseRemoteConfig", "fetch called with " + task.isSuccessful());
                    // The callback receives only success or failure. Fetched values stay inactive,
                    // and the getters do not see them until activateFetched runs.
                    fetchCallback.invokeWithDirectly(task.isSuccessful());
                }
            });
        return 0;
    }

    private int activateFetched(LuaState L) {
        L.setTop(1);
        final LuaCallback fetchCallback = LuaCallback.fromLua(L, 1);
        remoteConfig.activate()
            .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    Log.d("FirebaseRemoteConfig", "activate called with " + task.isSuccessful());
                    if (task.isSuccessful()) {
                        // getResult is true only when this call activated newly fetched values. A
                        // failed task also yields false, so Lua cannot tell "nothing new" from an
                        // error.
                        fetchCallback.invokeWithDirectly(task.getResult());
                    } else {
                        fetchCallback.invokeWithDirectly(false);
                    }
                }
            });
        return 0;
    }



    private int getBoolean(LuaState L) {
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);

        if (value != null) {
            // asBoolean, asDouble and asString convert the stored string value; asBoolean and
            // asDouble throw IllegalArgumentException when it cannot be converted.
            L.pushBoolean(value.asBoolean());
        }

        // Always reports one result: the converted value, or the nil already pushed by
        // getValueOrPushNil.
        return 1;
    }

    private int getNumber(LuaState L) {
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);

        if (value != null) {
            L.pushNumber(value.asDouble());
        }

        return 1;
    }

    private int getString(LuaState L) {
        FirebaseRemoteConfigValue value = getValueOrPushNil(L);

        if (value != null) {
            L.pushString(value.asString());
        }

        return 1;
    }

}
