/*
 * Exposes Firebase In-App Messaging to Lua as a module whose functions come from
 * InAppMessagingWrapper, plus init and triggerEvent. The constructor registers the loader for
 * activity lifecycle callbacks. The click, dismiss, display-error and impression listeners are
 * added once, either on Lua init or on the first onResume, whichever comes first. All four
 * listeners report through the same wrapper instance. onDestroy asks that wrapper to discard its
 * references.
 */
package plugin.firebase_inappmessaging;

import android.content.Intent;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

import plugin.tpnlibrarybase.TPNActivityListener;

public class LuaLoader implements JavaFunction, TPNActivityListener{

	private class initFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState luaState) {
			init(luaState);
			return 0;
		}

		@Override
		public String getName() {
			return "init";
		}
	}

	private class triggerFunction implements NamedJavaFunction{
		@Override
		public int invoke(LuaState luaState) {
			return triggerEvent(luaState);
		}

		@Override
		public String getName() {
			return "triggerEvent";
		}
	}

	private final InAppMessagingWrapper inAppMessagingWrapper = new InAppMessagingWrapper();
	/**
	 * Once set, this flag is never reset, not even in onDestroy, so each loader instance adds the
	 * listeners at most once.
	 */
	private boolean listenersRegistered = false;

	public LuaLoader(){
		TPNEnvironment.registerActivityListeners(this);
	}

	@Override
	public int invoke(LuaState luaState) {
		String moduleName = luaState.checkString(1);

		List<NamedJavaFunction>  functions = new ArrayList<NamedJavaFunction>();
		// The wrapper's functions go into the list first, then init and triggerEvent; all of them
		// are registered together under the module name from argument 1.
		inAppMessagingWrapper.addFunctions(functions);
		functions.add(new initFunction());
		functions.add(new triggerFunction());

		NamedJavaFunction[] functionArray = functions.toArray(new NamedJavaFunction[functions.size()]);
		luaState.register(moduleName, functionArray);
		// Reports one result to Lua, the value left on the stack by register.
		return 1;
	}

	private void init(LuaState luaState){
		registerListeners();
	}

	/**
	 * Called from both the Lua init function and every onResume; only the first call adds the
	 * listeners, so each event reaches Lua once.
	 */
	private void registerListeners(){
		if (listenersRegistered)
			return;
		listenersRegistered = true;
		FirebaseInAppMessaging.getInstance().addClickListener(new ClickListener(inAppMessagingWrapper));
		FirebaseInAppMessaging.getInstance().addDismissListener(new DismissListener(inAppMessagingWrapper));
		FirebaseInAppMessaging.getInstance().addDisplayErrorListener(new DisplayErrorListener(inAppMessagingWrapper));
		FirebaseInAppMessaging.getInstance().addImpressionListener(new ImpressionListener(inAppMessagingWrapper));
	}

	private int triggerEvent(LuaState luaState){
		// checkString raises a Lua error when argument 1 is not a string, so
		// FirebaseInAppMessaging is not reached with a bad name.
		String event_name = luaState.checkString(1);
		FirebaseInAppMessaging.getInstance().triggerEvent(event_name);
		return 0;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onCreate() {}

	public void onStart() {}

	public void onResume() {
		registerListeners();
	}

	public void onStop() {}

	public void onPause() {}

	/**
	 * Only the wrapper is cleaned up; the Firebase listeners stay added and listenersRegistered
	 * stays true.
	 */
	public void onDestroy() {
		inAppMessagingWrapper.discardReferences();
	}
}
