/*
 * Connects Lua and an interstitial network. addFunctions puts cacheInterstitial, showInterstitial,
 * hasInterstitialReady and the listener's registration function into the module, and the first
 * three forward their unit id to the network. The network's side answers through
 * notifyAvailabilityChanged and notifyClosed, which reach the game only through the listener
 * stored by registerInterstitialListener. discardReferences empties it, and those notifications go
 * nowhere until the game registers again.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Arrays;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * The Lua functions of an interstitial network. The game's listener, registered with
 * registerInterstitialListener, gets ("availabilityChanged", adUnitId, "true" or "false") and
 * ("closed", adUnitId).
 */
public class InterstitialWrapper implements WrapperBase {
    private final TPNInterstitialNetwork network;
    private final CallbackFunction listenerCallback = new CallbackFunction("registerInterstitialListener");

    public InterstitialWrapper(TPNInterstitialNetwork network) {
        this.network = network;
    }

    public void notifyAvailabilityChanged(String adUnitId, boolean isAvailable) {
        listenerCallback.callFunctionWith(Arrays.asList("availabilityChanged", adUnitId, String.valueOf(isAvailable)));
    }

    public void notifyClosed(String adUnitId) {
        // Unlike the rewarded wrapper, the close carries only the unit id: notifyClosed("i1")
        // gives ("closed", "i1").
        listenerCallback.callFunctionWith(Arrays.asList("closed", adUnitId));
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions) {
        wrapperFunctions.add(new cacheInterstitialFunction());
        wrapperFunctions.add(new showInterstitialFunction());
        wrapperFunctions.add(new hasInterstitialReadyFunction());
        wrapperFunctions.add(listenerCallback);
    }

    @Override
    public void discardReferences() {
        listenerCallback.discard();
    }

    private class cacheInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheInterstitial";
        }

        @Override
        public int invoke(LuaState L) {
            network.cacheInterstitial(L.checkString(1));
            return 0;
        }
    }

    private class showInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showInterstitial";
        }

        @Override
        public int invoke(LuaState L) {
            network.showInterstitial(L.checkString(1));
            return 0;
        }
    }

    private class hasInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hasInterstitialReady";
        }

        @Override
        public int invoke(LuaState L) {
            // This is the only function here that answers Lua. It asks the network on the spot and
            // pushes its boolean, and returning 1 tells Lua there is one result, so local ready =
            // hasInterstitialReady("i1") gets true or false.
            L.pushBoolean(network.hasInterstitialReady(L.checkString(1)));
            return 1;
        }
    }
}
