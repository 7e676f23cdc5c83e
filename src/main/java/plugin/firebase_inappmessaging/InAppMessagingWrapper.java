package plugin.firebase_inappmessaging;

import com.naef.jnlua.NamedJavaFunction;

import java.util.List;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * Handles the Lua side of in-app messaging: the game registers its listener with
 * registerListener(fn), and the four SDK listeners report to it through notifyListener.
 */
public class InAppMessagingWrapper {
	private final CallbackFunction listenerCallback = new CallbackFunction("registerListener");

	public void notifyListener(List<String> args) {
		listenerCallback.callFunctionWith(args);
	}

	public void addFunctions(List<NamedJavaFunction> functions) {
		functions.add(listenerCallback);
	}

	public void discardReferences() {
		listenerCallback.discard();
	}
}
