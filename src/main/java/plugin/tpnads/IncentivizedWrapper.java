/*
 * Connects Lua and a rewarded-ad network. Once addFunctions has put its functions in the module,
 * cacheIncentivized and showIncentivized pass their unit id straight to the network, and the
 * network's side reports back through notifyAvailabilityChanged and notifyClosed. Both go to the
 * single listener stored by registerIncentivizedListener and are dropped while none is registered,
 * including after discardReferences.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Arrays;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * The Lua functions of a rewarded ("incentivized") network. The game's listener, registered with
 * registerIncentivizedListener, gets ("availabilityChanged", adUnitId, "true" or "false") and
 * ("closed", adUnitId, "true" when the reward came, else "false").
 */
public class IncentivizedWrapper implements WrapperBase {
    private final TPNIncentivizedNetwork network;
    private final CallbackFunction listenerCallback = new CallbackFunction("registerIncentivizedListener");

    public IncentivizedWrapper(TPNIncentivizedNetwork network) {
        this.network = network;
    }

    public void notifyAvailabilityChanged(String adUnitId, boolean isAvailable) {
        listenerCallback.callFunctionWith(Arrays.asList("availabilityChanged", adUnitId, String.valueOf(isAvailable)));
    }

    public void notifyClosed(String adUnitId, boolean isRewarded) {
        // The reward flag travels as text: notifyClosed("r1", true) gives the listener "closed",
        // "r1", "true".
        listenerCallback.callFunctionWith(Arrays.asList("closed", adUnitId, String.valueOf(isRewarded)));
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions) {
        wrapperFunctions.add(new cacheIncentivizedFunction());
        wrapperFunctions.add(new showIncentivizedFunction());
        wrapperFunctions.add(listenerCallback);
    }

    @Override
    public void discardReferences() {
        listenerCallback.discard();
    }

    private class cacheIncentivizedFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheIncentivized";
        }

        @Override
        public int invoke(LuaState L) {
            // checkString takes the unit id from the first argument and raises a Lua error when it
            // is missing; nothing is returned to Lua.
            network.cacheIncentivized(L.checkString(1));
            return 0;
        }
    }

    private class showIncentivizedFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showIncentivized";
        }

        @Override
        public int invoke(LuaState L) {
            network.showIncentivized(L.checkString(1));
            return 0;
        }
    }
}
