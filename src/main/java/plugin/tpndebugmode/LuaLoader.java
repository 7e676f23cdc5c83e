/*
 * Registers a Lua module, named by the caller's first argument, with one function that reports
 * whether a debug-mode Android system property is set, answering false whenever the property
 * cannot be read.
 */
package plugin.tpndebugmode;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.lang.reflect.Method;

public class LuaLoader implements JavaFunction
{

	@Override
	public int invoke( LuaState L )
	{
		String moduleName = L.checkString( 1 );
		L.register( moduleName,
						new NamedJavaFunction[]{
								new isEnabledFunction(),
						} );
		// register leaves the new module table on the Lua stack, so one result is returned to the
		// caller.
		return 1;
	}

	private class isEnabledFunction implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "isEnabled";
		}

		@Override
		public int invoke( LuaState L )
		{
			boolean result = false;
			try
			{
				final String SYSTEM_PROPERTY_DEBUG_DRADEREX_DEBUGMODE = "debug.draderex.debugmode";
				// SystemProperties is a hidden API, so it is reached through reflection
				Class<?> SystemProperties = Class.forName( "android.os.SystemProperties" );
				Method getBoolean = SystemProperties.getMethod( "getBoolean", String.class, boolean.class );
				// getBoolean is static, so the receiver is null; the false default is what comes
				// back when the property is unset.
				result = (Boolean) getBoolean.invoke( null, SYSTEM_PROPERTY_DEBUG_DRADEREX_DEBUGMODE, false );
			}
			catch( Exception e )
			{
				Log.w( "Corona", "Failed getting system property: " + e.toString() );
				result = false;
			}
			L.pushBoolean( result );
			return 1;
		}
	}
}
