/*
 * Exposes consent handling to Lua as a module table whose functions share two lazily built
 * objects: the consent information store and the request parameters. init requests a consent
 * status update, shows the consent form when privacy options are required, and reports the outcome
 * through two Lua callbacks. Request parameters are built only once, so setDeviceGeography takes
 * effect only when called before init; after that, both it and init's own build step do nothing.
 * The other functions query or reset the same consent information, show the privacy options form,
 * or read stored consent strings from default shared preferences.
 */
package plugin.tpngdpr;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.LuaCallback;

public class LuaLoader implements JavaFunction
{
	private static final String TAG = "PluginTPNGDPR";

	/**
	 * Created on first use by createConsentInformation, then reused by init, the requirement check
	 * and reset.
	 */
	private ConsentInformation consentInformation;
	private ConsentRequestParameters consentRequestParameters;

	@Override
	public int invoke( LuaState L ) {

		ModuleFunction[] functions = new ModuleFunction[] {
				new ModuleFunction("init", new InitFunction()),
				new ModuleFunction("showPrivacyPolicyPopup", new ShowPrivacyPolicyPopupFunction()),
				new ModuleFunction("shouldShowPrivacyPolicyButton", new ShouldShowPrivacyPolicyButtonFunction()),
				new ModuleFunction("getConsentString", new GetConsentStringFunction()),
				new ModuleFunction("setDeviceGeography", new SetDeviceGeography()),
				new ModuleFunction("resetConsent", new ResetConsent())
		};

		return L.pushModuleTable( functions );
	}

	private class InitFunction implements JavaFunction {

		@Override
		public int invoke( LuaState L ) {
			// Lua arguments are the consent callback, the init callback, then a required
			// under-age-of-consent flag.
			LuaCallback consentCallback = LuaCallback.fromLua(L, 1);
			LuaCallback initCallback = LuaCallback.fromLua(L, 2);
			boolean forChildren = L.checkBoolean(3);

			try {
				// -1 asks for parameters without debug settings; if setDeviceGeography already
				// built them, those are kept.
				createConsentRequestParameters(-1, forChildren);
				createConsentInformation();

				consentInformation.requestConsentInfoUpdate(
					TPNEnvironment.getActivity(),
					consentRequestParameters,
					() -> {
						// The init callback is passed true on every path here: update success,
						// update failure and a thrown exception.
						initCallback.invokeWithDirectly(true);

						if (isGDPRRequired()) {
							UserMessagingPlatform.loadAndShowConsentFormIfRequired(
								TPNEnvironment.getActivity(),
								formError -> {
									if (formError != null) {
										Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

										// consentCallback gets two flags: (true, false) when GDPR
										// applies after the form, (false, true) on any form or
										// update error, and (false, false) otherwise.
										consentCallback.invokeWithDirectly(false, true);
									} else {
										if (isGDPRApplies()) {
											consentCallback.invokeWithDirectly(true, false);
										} else {
											// When the stored flag says GDPR does not apply, the
											// consent state is cleared before reporting.
											consentInformation.reset();

											consentCallback.invokeWithDirectly(false, false);
										}
									}
								}
							);
						} else {
							consentCallback.invokeWithDirectly(false, false);
						}
					},
					formError -> {
						initCallback.invokeWithDirectly(true);

						Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

						consentCallback.invokeWithDirectly(false, true);
					}
				);
			} catch (Exception e) {
				initCallback.invokeWithDirectly(true);
			}

			return 0;
		}
	}

	private class ShowPrivacyPolicyPopupFunction implements JavaFunction {

		@Override
		public int invoke( LuaState L ) {
			// The form is shown from the UI thread; errors are only logged, and nothing is
			// returned to Lua.
			TPNEnvironment.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UserMessagingPlatform.showPrivacyOptionsForm(
						TPNEnvironment.getActivity(),
						formError -> {
							if (formError != null) {
								Log.d(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
							}
						}
					);
				}
			});

			return 0;
		}
	}

	private class ShouldShowPrivacyPolicyButtonFunction implements JavaFunction {

		@Override
		public int invoke( LuaState L ) {
			// Also creates the consent information if init has not done so yet.
			L.pushBoolean(isGDPRRequired());

			return 1;
		}
	}

	private class GetConsentStringFunction implements JavaFunction {

		@Override
		public int invoke( LuaState L ) {
			final String key = L.checkString(1);

			// Looks up the Lua-supplied key in default shared preferences; a missing key yields an
			// empty string.
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TPNEnvironment.getActivity().getAppContext());

			L.pushString(sharedPreferences.getString(key, ""));

			return 1;
		}
	}

	private class SetDeviceGeography implements JavaFunction {

		@Override
		public int invoke( LuaState L ) {
			// Lua arguments are the debug geography value and the under-age flag; both are ignored
			// once parameters exist.
			createConsentRequestParameters(L.checkInteger(1), L.checkBoolean(2));

			return 0;
		}
	}

	private class ResetConsent implements JavaFunction {

		@Override
		public int invoke( LuaState L ) {
			// Ensures the object exists, so a reset works even before init has run.
			createConsentInformation();

			consentInformation.reset();

			return 0;
		}
	}

	private void createConsentInformation() {
		if (consentInformation == null) {
			consentInformation =
				UserMessagingPlatform.getConsentInformation(TPNEnvironment.getActivity().getAppContext());
		}
	}

	// A geography of -1 means no debug settings are applied
	private void createConsentRequestParameters(int geography, boolean forChildren) {
		// Only the first call builds parameters; later calls, with any geography, leave them
		// unchanged.
		if (consentRequestParameters == null) {
			if (geography == -1) {
				consentRequestParameters =
					new ConsentRequestParameters.Builder()
						.setTagForUnderAgeOfConsent(forChildren)
						.build();
			} else {
				// The device's own hashed id is registered as a test device so the debug geography
				// applies to it.
				String deviceId = getTestDeviceHashedId();
				ConsentDebugSettings debugSettings =
					new ConsentDebugSettings.Builder(TPNEnvironment.getActivity().getAppContext())
						.addTestDeviceHashedId(deviceId)
						.setDebugGeography(geography)
						.build();

				consentRequestParameters =
					new ConsentRequestParameters.Builder()
						.setConsentDebugSettings(debugSettings)
						.setTagForUnderAgeOfConsent(forChildren)
						.build();
			}
		}
	}

	private boolean isGDPRApplies() {
		GameActivity activity = TPNEnvironment.getActivity();

		// True only when an activity exists and the stored IABTCF_gdprApplies value is 1; a
		// missing key reads as 0 and gives false.
		return activity != null &&
			PreferenceManager.getDefaultSharedPreferences(
				activity.getAppContext()
			).getInt("IABTCF_gdprApplies", 0) == 1;
	}

	private boolean isGDPRRequired() {
		createConsentInformation();

		// Any status other than REQUIRED gives false, which also hides the privacy policy button
		// in Lua.
		return consentInformation.getPrivacyOptionsRequirementStatus() ==
			ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}

	private String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing 0x100 forces a three-digit hex string, so substring(1,3) keeps two digits
				// with any leading zero: byte 0x0A becomes 0x10A, "10a", then "0a"; a negative
				// byte such as -1 is masked to 0xFF first, giving "ff".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			return null;
		}
	}

	private String getTestDeviceHashedId() {
		// MD5 of the device's ANDROID_ID as 32 lowercase hex digits, which are uppercased below.
		String hash = MD5(
			Settings.Secure.getString(
				TPNEnvironment.getActivity().getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID)
		);

		return hash.toUpperCase();
	}
}
