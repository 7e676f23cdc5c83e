package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.List;

/**
 * A Lua function, module.<name>(fn), that registers fn as the game's listener; Java calls fn
 * through callFunctionWith.
 */
public class CallbackFunction implements NamedJavaFunction {
	private final String name;
	private LuaCallback callback;

	public CallbackFunction(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int invoke(LuaState L) {
		callback = LuaCallback.fromLua(L, 1);
		return 0;
	}

	/**
	 * Calls the registered function with the strings as positional arguments, when there is one.
	 */
	public void callFunctionWith(List<String> args) {
		if (callback != null)
			callback.invokeWithDirectly(args.toArray());
	}

	public void discard() {
		callback = null;
	}
}
