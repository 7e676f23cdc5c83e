/*
 * Connects Lua and a banner network in both directions. The module's loader calls addFunctions,
 * after which the Lua functions cacheBanner, showBanner and destroyBanner hand their arguments
 * straight to the network. The network's side calls notifyAvailabilityChanged and notifyClosed,
 * which reach Lua only through the one listener stored by registerBannerListener.
 * discardReferences drops that listener, and notifications go nowhere until the game registers
 * again.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Arrays;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * The Lua functions of a banner network. The game's listener, registered with
 * registerBannerListener, gets ("availabilityChanged", adUnitId, "true" or "false") and
 * ("closed", adUnitId).
 */
public class BannerWrapper implements WrapperBase {
    private final TPNBannerNetwork network;
    /**
     * Holds the game's listener and also serves as the Lua function registerBannerListener once
     * added to the module; it stays empty until the game calls it.
     */
    private final CallbackFunction listenerCallback = new CallbackFunction("registerBannerListener");

    public BannerWrapper(TPNBannerNetwork network) {
        this.network = network;
    }

    public void notifyAvailabilityChanged(String adUnitId, boolean isAvailable) {
        // For example, notifyAvailabilityChanged("b1", false) calls the listener with
        // "availabilityChanged", "b1", "false".
        listenerCallback.callFunctionWith(Arrays.asList("availabilityChanged", adUnitId, String.valueOf(isAvailable)));
    }

    public void notifyClosed(String adUnitId) {
        listenerCallback.callFunctionWith(Arrays.asList("closed", adUnitId));
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions) {
        wrapperFunctions.add(new cacheBannerFunction());
        wrapperFunctions.add(new showBannerFunction());
        wrapperFunctions.add(new destroyBannerFunction());
        wrapperFunctions.add(listenerCallback);
    }

    @Override
    public void discardReferences() {
        listenerCallback.discard();
    }

    private class cacheBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheBanner";
        }

        @Override
        public int invoke(LuaState L) {
            network.cacheBanner(L.checkString(1));
            // Returning 0 gives Lua no values back.
            return 0;
        }
    }

    private class showBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showBanner";
        }

        /**
         * showBanner(adUnitId, position)
         */
        @Override
        public int invoke(LuaState L) {
            network.showBanner(L.checkString(1), L.checkInteger(2));
            return 0;
        }
    }

    private class destroyBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "destroyBanner";
        }

        @Override
        public int invoke(LuaState L) {
            // Takes no unit id, so any argument the game passes is not read.
            network.destroyBanner();
            return 0;
        }
    }
}
