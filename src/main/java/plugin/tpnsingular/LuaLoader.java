/*
 * Exposes a Lua module whose functions forward to the Singular SDK on Android: `init` configures
 * and starts the SDK once, and the other functions pass a user id, events, purchases and an FCM
 * token straight through. Events go through `TPNSingularBridge`, which may also report ad revenue.
 * The static `initialized` flag is read only by `init`, so the other functions do not check it and
 * calling `init` first is left to the Lua side.
 */
package plugin.tpnsingular;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import org.json.JSONException;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class LuaLoader implements JavaFunction {

    // Singular configuration
    private static boolean initialized;

    private static final String TAG = "TPNSingular";

    @Override
    public int invoke(LuaState L) {
        // A new table is built on each invocation, and the Lua names are the strings given here.
        ModuleFunction[] luaFunctions = new ModuleFunction[] {
                new ModuleFunction("init", new init()),
                new ModuleFunction("setUserId", new setUserId()),
                new ModuleFunction("logEvent", new logEvent()),
                new ModuleFunction("logPurchase", new logPurchase()),
                new ModuleFunction("setFCMDeviceToken", new setFCMDeviceToken())
        };

        // Returns the count of values `pushModuleTable` left on the Lua stack, which is the module
        // table.
        return L.pushModuleTable(luaFunctions);
    }

    private class init implements JavaFunction {
        @Override
        public int invoke(LuaState L) {
            // Repeat calls return at once, without reading or type-checking their arguments, so
            // settings from a later call are ignored.
            if (!initialized) {
                // Validate and retrieve the arguments from Lua
                String apiKey = L.checkString(1);
                String apiSecret = L.checkString(2);
                // Each `check*` call raises a Lua error on a wrong type before any SDK call is
                // made, so a bad argument leaves the SDK untouched and `initialized` false.
                boolean isUsageCollectionEnabled = L.checkBoolean(3);
                boolean isCCPAApplies = L.checkBoolean(4);
                String fbId = L.checkString(5);
                boolean isLoggingEnabled = L.checkBoolean(6);

                SingularConfig config = new SingularConfig(apiKey, apiSecret).withFacebookAppId(fbId);

                // The logging flag only chooses whether the config gets `withLoggingEnabled()`
                // added before `Singular.init` runs.
                Singular.init(
                        TPNEnvironmentBase.getActivity().getAppContext(),
                        isLoggingEnabled ? config.withLoggingEnabled() : config
                );

                // The flag is inverted: usage collection enabled (true) becomes
                // `limitDataSharing(false)`.
                Singular.limitDataSharing(!isUsageCollectionEnabled);

                if (isCCPAApplies) {
                    Singular.trackingUnder13();
                }

                initialized = true;
            }

            return 0;
        }
    }

    private class setUserId implements JavaFunction {
        @Override
        public int invoke(LuaState L) {
            String userId = L.checkString(1);
            Singular.setCustomUserId(userId);
            return 0;
        }
    }

    private class logEvent implements JavaFunction {
        @Override
        public int invoke(LuaState L) {
            String name = L.checkString(1);
            Bundle parameters = L.checkBundle(2);
            // The bundle is built from the Lua table at argument 2 and handed on unchanged; the
            // bridge decides whether it also counts as ad revenue.
            TPNSingularBridge.logEvent(name, parameters);

            return 0;
        }
    }

    private class logPurchase implements JavaFunction {
        @Override
        public int invoke(LuaState L) {
            Double amount = L.checkNumber(1);
            String currency = L.checkString(2);
            String obfuscatedReceipt = L.checkString(3);
            String obfuscatedSignature = L.checkString(4);

            Purchase purchase;
            try {
                // If the receipt string fails to parse as JSON, `purchase` becomes null and the
                // amount and currency are still sent to `Singular.revenue`.
                purchase = new Purchase(obfuscatedReceipt, obfuscatedSignature);
            } catch (JSONException error) {
                purchase = null;
                Log.d(TAG, "Fail to logPurchase: " + error.getMessage());
            }

            Singular.revenue(currency, amount, purchase);
            return 0;
        }
    }

    private class setFCMDeviceToken implements JavaFunction {
        @Override
        public int invoke(LuaState L) {
            String token = L.checkString(1);
            Singular.setFCMDeviceToken(token);

            return 0;
        }
    }
}
