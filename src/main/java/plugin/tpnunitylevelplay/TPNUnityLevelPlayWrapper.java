package plugin.tpnunitylevelplay;

import android.os.Bundle;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnads.WrapperBase;
import plugin.tpnlibrarybase.CallbackFunction;

/**
 * UnityLevelPlayWrapper is a class that handles Lua connections
 * for the UnityLevelPlay LuaLoader.
 */
public class TPNUnityLevelPlayWrapper implements WrapperBase {
    /**
     * The last values received from Lua. LuaLoader.init reads isAgeRestrict.
     */
    public Boolean isAgeRestrict = false;
    public Boolean isAudioMuted = false;
    public Boolean isCreativeDebuggerEnabled = false;
    private LuaLoader network;

    /**
     * The same object is exposed to Lua under this name and called by notifyRevenueReport.
     */
    private CallbackFunction revenueReportCallback = new CallbackFunction("registerRevenueReport");

    public TPNUnityLevelPlayWrapper(LuaLoader network) {
        this.network = network;
    }

    public void notifyRevenueReport(ArrayList<String> bridgeArgs) {
        revenueReportCallback.callFunctionWith(bridgeArgs);
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions) {
        // Each function is registered under the name its getName returns.
        wrapperFunctions.add(new setIsAgeRestrictFunction());
        wrapperFunctions.add(new setMutedAudioFunction());

        wrapperFunctions.add(new showMediationDebuggerFunction());
        wrapperFunctions.add(new enableCreativeDebuggerFunction());

        wrapperFunctions.add(new setRewardedScreenFunction());
        wrapperFunctions.add(new setInterstitialScreenFunction());
        wrapperFunctions.add(new addSegmentTargetingFunction());

        // Lua reaches the callback by this entry.
        wrapperFunctions.add(revenueReportCallback);
    }

    @Override
    public void discardReferences() {
        // Releases the callback.
        revenueReportCallback.discard();
    }

    private class showMediationDebuggerFunction implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "showMediationDebugger";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.<br>
         *          Needed to retrieve the Lua function's parameters
         *          and to return values back to Lua.
         * @return Returns the number of values returned to Lua.
         */
        @Override
        public int invoke(LuaState L) {
            // Opens the LevelPlay test suite on the current activity.
            network.showMediationDebugger();
            return 0;
        }
    }

    private class setRewardedScreenFunction implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "setRewardedScreen";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.<br>
         *          Needed to retrieve the Lua function's parameters
         *          and to return values back to Lua.
         * @return Returns the number of values returned to Lua.
         */
        @Override
        public int invoke(LuaState L) {
            // setTop(1) drops extra arguments and turns a missing one into nil, so the type check
            // fails when no argument is given.
            L.setTop(1);
            // The type check rejects numbers, which checkString alone would turn into strings.
            L.checkType(1, LuaType.STRING);
            String location = L.checkString(1);
            network.setRewardedScreen(location);
            return 0;
        }
    }

    private class setMutedAudioFunction implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "setMutedAudio";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.<br>
         *          Needed to retrieve the Lua function's parameters
         *          and to return values back to Lua.
         * @return Returns the number of values returned to Lua.
         */
        @Override
        public int invoke(LuaState L) {
            // Extra arguments are dropped, and a missing one becomes nil and fails the check.
            L.setTop(1);
            // A non-boolean argument is a Lua error before it is read.
            L.checkType(1, LuaType.BOOLEAN);
            isAudioMuted = L.checkBoolean(1);
            network.setMutedAudio(isAudioMuted);
            return 0;
        }
    }

    private class setIsAgeRestrictFunction implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "setIsAgeRestrict";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.<br>
         *          Needed to retrieve the Lua function's parameters
         *          and to return values back to Lua.
         * @return Returns the number of values returned to Lua.
         */
        @Override
        public int invoke(LuaState L) {
            L.setTop(1);
            L.checkType(1, LuaType.BOOLEAN);
            // Stored before forwarding. Only values set before network init affect the age
            // metadata.
            isAgeRestrict = L.checkBoolean(1);
            network.setIsAgeRestrictUser(isAgeRestrict);
            return 0;
        }
    }

    private class setInterstitialScreenFunction implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "setInterstitialScreen";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.<br>
         *          Needed to retrieve the Lua function's parameters
         *          and to return values back to Lua.
         * @return Returns the number of values returned to Lua.
         */
        @Override
        public int invoke(LuaState L) {
            // Same argument handling as setRewardedScreen: exactly one string.
            L.setTop(1);
            L.checkType(1, LuaType.STRING);
            String location = L.checkString(1);
            network.setInterstitialScreen(location);
            return 0;
        }
    }

    private class enableCreativeDebuggerFunction implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "enableCreativeDebugger";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.<br>
         *          Needed to retrieve the Lua function's parameters
         *          and to return values back to Lua.
         * @return Returns the number of values returned to Lua.
         */
        @Override
        public int invoke(LuaState L) {
            L.setTop(1);
            L.checkType(1, LuaType.BOOLEAN);
            // The value is kept even though the network call does nothing with it.
            isCreativeDebuggerEnabled = L.checkBoolean(1);
            network.enableCreativeDebugger(isCreativeDebuggerEnabled);
            return 0;
        }
    }

    private class addSegmentTargetingFunction implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "addSegmentTargeting";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state.<br>
         *          Needed to retrieve the Lua function's parameters
         *          and to return values back to Lua.
         * @return Returns the number of values returned to Lua.
         */
        @Override
        public int invoke(LuaState L) {
            // Exactly one argument, which must be a table before it becomes a Bundle.
            L.setTop(1);
            L.checkType(1, LuaType.TABLE);
            Bundle segmentBundle = L.checkBundle(1);
            network.addSegmentTargeting(segmentBundle);
            return 0;
        }
    }
}
