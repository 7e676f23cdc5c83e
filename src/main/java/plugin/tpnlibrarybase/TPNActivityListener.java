package plugin.tpnlibrarybase;

import android.content.Intent;

/**
 * Receives the game activity's lifecycle steps once registered with
 * TPNEnvironmentBase.registerActivityListeners.
 */
public interface TPNActivityListener {
	void onCreate();
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
