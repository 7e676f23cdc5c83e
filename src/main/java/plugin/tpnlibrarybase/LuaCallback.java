/*
 * Wraps a Lua value, taken from a stack index of a LuaState, as a Java Callback whose real work
 * happens in native methods. Instances come only from fromLua, which passes the state and index to
 * native setup. Calls go either straight to native code with the argument array, or through a
 * temporary LuaState that the arguments are pushed onto. A guardian object's finalizer runs the
 * native release while holding this instance's lock.
 */
package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public class LuaCallback implements Callback {
    /**
     * No Java code here reads or writes loveLuaCallback; it starts at 0.
     */
    private long loveLuaCallback = 0;
    // Releases the native Lua callback once this object is garbage collected.
    private final Object finalizeGuardian = new Object() {
    	@Override
    	public void finalize() {
    		synchronized (LuaCallback.this) {
    			releaseLuaCallback();		
    		}
    	}
    };
	
	/**
	 * A private constructor means every instance goes through fromLua, so native setup always
	 * runs.
	 */
	private LuaCallback() {}

	private native void setLuaCallbackFromLua(LuaState luaState, int index);
	private native void releaseLuaCallback();
	private native void internalLuaInvokeWith(LuaState luaState);
	private native void internalLuaInvokeWithWithoutLuaState(Object[] args);
	
	public static LuaCallback fromLua(LuaState luaState, int index) {
		LuaCallback callback = new LuaCallback();
		callback.setLuaCallbackFromLua(luaState, index);
		return callback;
	}
	
	@Override
	public void invokeWith(Object... args) {
		invokeWithArray(args);
	}
	
	@Override
	public void invokeWithDirectly(Object... args) {
		internalLuaInvokeWithWithoutLuaState(args);
	}
	
	@Override
	public void invokeWithArray(Object[] args) {
		final String errorMessage = "Trying to call invokeWithArray by java - Android 11 Error";
		TPNEnvironmentBase.getActivity().logException(new Exception(errorMessage));
		
	    LuaState L = new LuaState();
	    for (Object arg : args) {
	    	L.pushJavaObject(arg);
	    	// If a value has no plain Lua conversion, jnlua pushes it as userdata. The temporary
	    	// state is closed before throwing, so it is not left open.
	    	if (L.type(-1) == LuaType.USERDATA) {
	    		L.close();
	    		throw new RuntimeException("Trying invoke LuaCallback with a non-convertible Object.");	    		
	    	}
	    }
	    // The native call gets the arguments on the temporary stack in their original order.
	    internalLuaInvokeWith(L);			
	    L.close();
	}
}
