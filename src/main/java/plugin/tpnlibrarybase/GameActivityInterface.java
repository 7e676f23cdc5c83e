package plugin.tpnlibrarybase;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * What the TPN library needs of the game activity.
 */
public interface GameActivityInterface {
	void runOnUiThread(Runnable runnable);
	void logException(Exception exception);
	Activity get();
	Context getAppContext();
	/**
	 * The full-screen layout of the game's content, where plug-ins may add their views.
	 */
	ViewGroup getContentView();
}
