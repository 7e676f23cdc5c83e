package plugin.firebase_auth;

import com.google.firebase.FirebaseApp;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import plugin.tpnlibrarybase.LuaCallback;

/**
 * Implements the Lua interface for the plugin.
 */
@SuppressWarnings("FieldCanBeLocal")
public class LuaLoader implements JavaFunction {
	/**
	 * Authenticator used by the Lua functions.
	 */
	private FirebaseAuthenticator auth;

	/**
	 * Registers the plugin's Lua functions.
	 */
	@Override
	public int invoke(LuaState L) {
		// Each ModuleFunction binds a Lua-visible name to a private method below. The Lua name,
		// not the Java name, is the public contract.
		final ModuleFunction initFunction = new ModuleFunction("init", new JavaFunction() {
			@Override
			public int invoke(LuaState luaState) {
				return init(luaState);
			}
		});
		final ModuleFunction isAnonymous = new ModuleFunction("isAnonymous", new JavaFunction() {
			@Override
			public int invoke(LuaState luaState) {
				return isAnonymous(luaState);
			}
		});
		final ModuleFunction loginWithInstallation = new ModuleFunction("loginWithInstallation", new JavaFunction() {
			@Override
			public int invoke(LuaState luaState) {
				return loginWithInstallation(luaState);
			}
		});
		final ModuleFunction linkGameWithEmailAndPassword = new ModuleFunction("linkGameWithEmailAndPassword",
				new JavaFunction() {
					@Override
					public int invoke(LuaState luaState) {
						return linkGameWithEmailAndPassword(luaState);
					}
				});
		final ModuleFunction loginToGameWithEmailAndPassword = new ModuleFunction("loginToGameWithEmailAndPassword",
				new JavaFunction() {
					@Override
					public int invoke(LuaState luaState) {
						return loginToGameWithEmailAndPassword(luaState);
					}
				});
		final ModuleFunction getGameUserId = new ModuleFunction("getGameUserId", new JavaFunction() {
			@Override
			public int invoke(LuaState luaState) {
				return getGameUserId(luaState);
			}
		});
		final ModuleFunction fetchGameUserIdToken = new ModuleFunction("fetchGameUserIdToken", new JavaFunction() {
			@Override
			public int invoke(LuaState luaState) {
				return fetchGameUserIdToken(luaState);
			}
		});
		final ModuleFunction logoutGame = new ModuleFunction("logoutGame", new JavaFunction() {
			@Override
			public int invoke(LuaState luaState) {
				return logoutGame(luaState);
			}
		});
		// The old Lua name "getGameUserIdToken" stays registered and behaves exactly like
		// fetchGameUserIdToken.
		final ModuleFunction getGameUserIdToken_deprecated = new ModuleFunction("getGameUserIdToken", new JavaFunction() {
			@Override
			public int invoke(LuaState luaState) {
				return getGameUserIdToken(luaState);
			}
		});
		// The Lua name here is "getGameUserIdTokenWithForceRefresh", which differs from the Java
		// method it calls.
		final ModuleFunction fetchGameUserIdTokenWithForceRefresh = new ModuleFunction("getGameUserIdTokenWithForceRefresh",
				new JavaFunction() {
					@Override
					public int invoke(LuaState luaState) {
						return fetchGameUserIdTokenWithForceRefresh(luaState);
					}
				});
		final ModuleFunction getFirebaseProjectId = new ModuleFunction("getFirebaseProjectId", new JavaFunction() {
			@Override
			public int invoke(LuaState luaState) {
				return getFirebaseProjectId(luaState);
			}
		});

		// Only functions listed in this array are reachable from Lua.
		return L.pushModuleTable(new ModuleFunction[] { 
				initFunction, 
				isAnonymous,
				loginWithInstallation,
				linkGameWithEmailAndPassword,
				loginToGameWithEmailAndPassword,
				getGameUserId, 
				fetchGameUserIdToken, 
				logoutGame, 
				getGameUserIdToken_deprecated,
				fetchGameUserIdTokenWithForceRefresh, 
				getFirebaseProjectId
		});
	}

	/**
	 * The following Lua function has been called:  <br/>
	 * <pre>
	 * auth.init()
	 * </pre>
	 * Initializes this library by creating the authenticator, if it does not
	 * exist yet.
	 */
	private int init(LuaState L) {
		// Calling init again keeps the existing authenticator. Every function except
		// getFirebaseProjectId uses auth, so init must run before them.
		if (auth == null) {
			auth = new FirebaseAuthenticator();
		}
		return 0;
	}

	/**
	 * <pre>
	 * auth.loginWithInstallation( lua_callback )
	 * </pre>
	 * Logs the Game user in anonymously. If the game user is already logged in,
	 * the callback reports a failure.
	 *
	 * @param L States from Lua
	 */
	private int loginWithInstallation(LuaState L) {
		// The callback is argument 1. The result arrives later through it, so nothing is returned
		// to Lua now.
		LuaCallback luaCallback = LuaCallback.fromLua(L,1);
		auth.loginAnonymously(luaCallback);
		return 0;
	}

	// Link Methods
	/**<pre>
	 auth.linkGameWithEmailAndPassword(email, password, listener)
	 </pre>
	 Links the Game User with E-Mail and Password.
	 * @param L luaState From Lua
	 */
	private int linkGameWithEmailAndPassword(LuaState L) {
		
		// Read in the Lua parameters.
		String email = L.checkString(1);
		String password = L.checkString(2);
		// The callback is argument 3 and receives success, data and an error code.
		LuaCallback luaCallback = LuaCallback.fromLua(L, 3);

		// Pass the request to the authenticator.
		auth.linkGameWithEmailAndPassword(email, password, luaCallback);

		return 0;
	}

	/**
	 * <pre>
	 auth.loginToGameWithEmailAndPassword(email, password, luaCallback)
	 </pre>

	 Logs into the Game Firebase Database with an E-Mail and Password.
	 * @param L luaState From Lua
	 */
	private int loginToGameWithEmailAndPassword(LuaState L) {

		// Read in the Lua parameters.
		String email = L.checkString(1);
		String password = L.checkString(2);
		// The argument layout matches linkGameWithEmailAndPassword: email, password, callback.
		LuaCallback callback = LuaCallback.fromLua(L,3);

		// Pass the request to the authenticator.
		auth.loginToGameWithEmailAndPassword(email, password, callback);

		return 0;
	}

	/**
	 * Gives the ID of the Game User, or nil if there is no game user.
	 * @param L luaState From Lua
	 */
	private int getGameUserId(LuaState L) {
		String uid = auth.getGameUserId();
		if( uid == null ) {
			// Exactly one value is pushed in both branches, matching the return of 1.
			L.pushNil();
		}
		else {
			L.pushString(uid);
		}
		return 1;
	}

	/**
	 * The following Lua function has been called:
	 * <pre>
	 * auth.fetchGameUserIdToken(myFunc)
	 * </pre>
	 * Asks the server for a Valid Id Token.
	 *
	 * @param L luaState From Lua
	 */
	private int fetchGameUserIdToken(LuaState L) {
		// The cached token may be returned; use the force-refresh variant to always get a new one.
		LuaCallback callback = LuaCallback.fromLua(L,1);
		auth.getGameUserIdToken(callback);
		return 0;
	}

	/**
	 * The following Lua function has been called:
	 * <pre>
	 * auth.getGameUserIdTokenWithForceRefresh(myFunc)
	 * </pre>
	 * Asks the server for a Valid Id Token, with Force Refresh.
	 *
	 * @param L luaState From Lua
	 */
	private int fetchGameUserIdTokenWithForceRefresh(LuaState L) {
		LuaCallback callback = LuaCallback.fromLua(L,1);
		auth.getGameUserIdTokenWithForceRefresh(callback);
		return 0;
	}

	/**
	 * @deprecated It simply delegates to
	 * {@link #fetchGameUserIdToken(LuaState)} for backwards compatibility.
	 */
	@Deprecated
	private int getGameUserIdToken(LuaState luaState) {
		return fetchGameUserIdToken(luaState);
	}

	/**
	 * The following Lua function has been called:
	 * <pre>
	 * myboolean	= auth.isAnonymous()
	 * </pre>
	 * Checks if a user is an Anonymous user.<br/>
	 * if there is no game user, this will return false.
	 *
	 * @param L luaState From Lua
	 */
	private int isAnonymous(LuaState L) {
		// This is false when no user is signed in.
		L.pushBoolean(auth.isAnonymous());
		return 1;
	}

	/**
	 * The following Lua function has been called:
	 * <pre>
	 * auth.logoutGame()
	 * </pre>
	 * This logs out the game user from Firebase.
	 *
	 * @param L luaState From Lua
	 */
	private int logoutGame(LuaState L){
		auth.signOutGame();
		return 0;
	}

	/**
	 * The following Lua function has been called:
	 * <pre>
	 * auth.getFirebaseProjectId()
	 * </pre>
	 * Returns the project ID of the default Firebase app.
	 *
	 * @param L luaState From Lua
	 */
	private int getFirebaseProjectId(LuaState L){
		// This reads the default FirebaseApp directly and does not depend on init or on a
		// signed-in user.
		L.pushString(FirebaseApp.getInstance().getOptions().getProjectId());
		return 1;
	}
}
