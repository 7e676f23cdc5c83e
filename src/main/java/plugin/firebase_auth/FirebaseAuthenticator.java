package plugin.firebase_auth;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import plugin.tpnlibrarybase.Callback;

public class FirebaseAuthenticator {
	/**
	 * One FirebaseAuth instance for the default app is kept; the current user is read from it on
	 * every call rather than cached here, so sign-in and sign-out elsewhere are always seen.
	 */
	private FirebaseAuth mAuthGame = FirebaseAuth.getInstance();

	/**
	 * A helper method to invoke the callback.
	 */
	private void invokeCallback(Callback callback, boolean success, String data) {
		// This two-value overload serves the anonymous login and token paths, which report no
		// error code; the email paths use the three-value overload below.
		callback.invokeWithDirectly(success, data);
	}

	/**
	 * Logs a login failure and reports it to the callback.
	 */
	protected void afterLoginFailure(Callback callback, String errorMessage) {
		Log.d("FirebaseAuth", "afterLoginFailure: " + errorMessage);
		invokeCallback(callback, false, errorMessage);
	}

	/**
	 * Checks if the game user is Anonymous
	 */
	public boolean isAnonymous() {
		FirebaseUser gameUser = mAuthGame.getCurrentUser();
		// With no signed-in user this reports false, not an error.
		return gameUser != null ? gameUser.isAnonymous() : false;
	}

	/**
	 * Logs the game user in anonymously.
	 * If the game user is already logged in, the callback reports a failure.
	 */
	public void loginAnonymously(Callback callback) {
		// Any existing user, anonymous or email, makes this fail at once without a network
		// request; sign out first to get a fresh anonymous user.
		if (mAuthGame.getCurrentUser() == null) {
			mAuthGame.signInAnonymously()
					.addOnSuccessListener(
							// On Success:
							new OnSuccessListener<AuthResult>() {

								@Override
								public void onSuccess(AuthResult authResult) {
									Log.d("FirebaseAuth", "loginAnonymously: success");
									// The new user's UID is the success data.
									invokeCallback(callback, true, authResult.getUser().getUid());
								}
							})

					// On Failure:
					.addOnFailureListener(
							new OnFailureListener() {

								@Override
								public void onFailure(Exception exception) {
									// log an error
									Log.d("FirebaseAuth", "Log in Anonymously failed." + exception.getLocalizedMessage());
									afterLoginFailure(callback, exception.getLocalizedMessage());
								}
							});

		} else {
			String errorMessage = "Log in Anonymously failed. User is already logged in.";
			Log.d("FirebaseAuth", errorMessage);
			invokeCallback(callback, false, errorMessage);
		}
	}

	// ///////////////////////////////////////// Link Methods
	// ///////////////////////////////////////

	/**
	 * A helper method to invoke the callback with error data.
	 */
	private void invokeCallback(Callback callback, boolean success, String data, String error) {
		callback.invokeWithDirectly(success, data, error);
	}

	/**
	 * Maps an exception to the right string.
	 */
	private static String getErrorCode(Exception e) {

		// Order matters. FirebaseAuthRecentLoginRequiredException is itself a
		// FirebaseAuthException, so it must be tested before the broad branch. A null exception
		// matches nothing and maps to "other".
		if (e instanceof FirebaseNetworkException) { // Network is off, or down.
			return "network_error";
		}

		if (e instanceof FirebaseAuthRecentLoginRequiredException) {
			return "requires_recent_login";
		}

		if (e instanceof FirebaseAuthException) { // a broad range of exceptions
			switch (((FirebaseAuthException) e).getErrorCode()) {

				// Several distinct server failures collapse to one code, so callers cannot tell a
				// wrong password from an unknown user.
				case "ERROR_WRONG_PASSWORD":
				case "ERROR_USER_TOKEN_EXPIRED":
				case "ERROR_USER_DISABLED":
				case "ERROR_USER_NOT_FOUND":
				case "ERROR_INVALID_EMAIL":
				case "ERROR_INVALID_CREDENTIAL":
					return "invalid_credential";

				case "ERROR_EMAIL_ALREADY_IN_USE":
				// A credential already linked to another account is reported the same way as a
				// taken email.
				case "ERROR_CREDENTIAL_ALREADY_IN_USE":
					return "email_already_in_use";

				case "ERROR_OPERATION_NOT_ALLOWED":
					return "operation_not_allowed";

				case "ERROR_REQUIRES_RECENT_LOGIN":
					return "requires_recent_login";

				case "ERROR_TOO_MANY_REQUESTS":
					return "too_many_requests";

				// Unlisted Firebase codes, like non-auth exceptions below, become "other".
				default:
					return "other";
			}
		}
		return "other";
	}

	/**
	 * Links the game user with an email and password.<br/>
	 *
	 * @param username Email of user
	 * @param password Password of user
	 * @param callback Callback to invoke on success or failure.
	 */
	public void linkGameWithEmailAndPassword(String username, String password, Callback callback) {

		// Empty input is rejected locally with the same code the server would give for bad
		// credentials.
		if (username.equals("") || password.equals("")) {
			String errorMessage = "Link with e-mail failed: No username and/or password.";
			invokeCallback(callback, false, errorMessage, "invalid_credential");
			return;
		}

		FirebaseUser gameUser = mAuthGame.getCurrentUser();
		// Linking needs an existing user, such as one from loginAnonymously; without one the
		// failure code is "other".
		if (gameUser == null) {
			String errorMessage = "Link with e-mail failed: No game user to link with.";
			invokeCallback(callback, false, errorMessage, "other");
			return;
		}

		// Link with credential
		AuthCredential credential = EmailAuthProvider.getCredential(username, password);
		gameUser.linkWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {

			@Override
			public void onComplete(Task<AuthResult> task) {
				if (task.isSuccessful()) {
					Log.d("FirebaseAuth", "linkGameWithEmailAndPassword success");
					// On success the UID is read back after linking and the error is "", so the
					// callback always receives three values.
					invokeCallback(callback, true, getGameUserId(), "");
				} else {
					Exception e = task.getException();
					Log.d("FirebaseAuth", "linkGameWithEmailAndPassword error: " + e);
					// On failure the data is the readable message and the error is the mapped code
					// from getErrorCode.
					invokeCallback(callback, false, e.getLocalizedMessage(), getErrorCode(e));
				}
			}
		});
	}

	// ///////////////////////////////////// Game User Methods
	// ///////////////////////////////////

	/**
	 * Logs the game user in, based on their email and password. <br/>
	 * To attach an email and password to the current game user instead, use:
	 * {@code linkGameWithEmailAndPassword(String,String,Callback)}
	 *
	 * @param username email of the user
	 * @param password password of the user
	 */
	public void loginToGameWithEmailAndPassword(String username, String password, Callback callback) {

		if (username.equals("") || password.equals("")) {
			String errorMessage = "Log in with e-mail failed: No username and/or password.";
			invokeCallback(callback, false, errorMessage, "invalid_credential");
			return;
		}

		// log into Firebase:
		mAuthGame.signInWithEmailAndPassword(username, password).addOnCompleteListener(
				new OnCompleteListener<AuthResult>() {

					@Override
					public void onComplete(Task<AuthResult> task) {
						if (task.isSuccessful()) { // handle sign in success
							String gameUserId = getGameUserId();
							Log.d("FirebaseAuth", "loginToGameWithEmailAndPassword success. UID: " + gameUserId);
							// The UID is read again after sign-in, giving the same value that was
							// just logged.
							invokeCallback(callback, true, getGameUserId(), "");
						} else { // handle sign in failure:
							Exception e = task.getException();
							Log.d("FirebaseAuth", "loginToGameWithEmailAndPassword error: " + e);
							invokeCallback(callback, false, e.getLocalizedMessage(), getErrorCode(e));
						}
					}
				});
	}


	/**
	 * Accessor to get the Game's current Firebase User ID. <br/>
	 *
	 * @return String Game's current Firebase User ID
	 */
	public String getGameUserId() {
		FirebaseUser gameUser = mAuthGame.getCurrentUser();
		if (gameUser != null) {
			return gameUser.getUid();
		}
		// Null means no user is signed in; the Lua side turns this into nil.
		return null;
	}

	/**
	 * Helper method to request an ID token for the given user.
	 */
	private
	void getIdToken(FirebaseUser firebaseUser, boolean forceRefresh, final Callback callback) {

		// Fail if the user is not logged in.
		if (firebaseUser != null) {

			// Request Token
			firebaseUser.getIdToken(forceRefresh).addOnCompleteListener(
					new OnCompleteListener<GetTokenResult>() {

						@Override
						public void onComplete(Task<GetTokenResult> task) {
							// With forceRefresh false the SDK may return a cached token that is
							// still valid; with true it always asks the server for a new one.
							if (task.isSuccessful()) { // success enter here
								String idToken = task.getResult().getToken();
								Log.d("FirebaseAuth", "getIdToken success");
								// The raw token string is the success data; this path carries no
								// error code.
								invokeCallback(callback, true, idToken);
							} else { // error condition.
								Log.d(
										"FirebaseAuth",
										"getIdToken error: " + task.getException().getLocalizedMessage());
								invokeCallback(callback, false, task.getException().getLocalizedMessage());

							}
						}
					});
		} else {
			// With no user there is no task to wait for, so the failure is reported synchronously.
			String errorMessage = "Failed to get idToken: User not logged in.";
			Log.d("FirebaseAuth", "getIdToken " + errorMessage);
			invokeCallback(callback, false, errorMessage);
		}
	}

	/**
	 * Accessor to get a Token of the Game's current Firebase User<br/>
	 */
	public
	void getGameUserIdToken(Callback callback) {
		getIdToken(mAuthGame.getCurrentUser(), false, callback);

	}

	/**
	 * If the game user is logged in, this fetches the game's current id token
	 * with Force Refresh.
	 *
	 * @param callback Callback that receives the token or the error message.
	 */
	public
	void getGameUserIdTokenWithForceRefresh(Callback callback) {
		getIdToken(mAuthGame.getCurrentUser(), true, callback);
	}

	/**
	 * Signs out the current Game User.
	 */
	public
	void signOutGame() {
		// After this getGameUserId returns null and loginAnonymously may create a new user.
		mAuthGame.signOut();
	}
}
