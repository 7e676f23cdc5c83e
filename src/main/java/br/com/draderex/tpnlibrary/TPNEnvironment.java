package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.function.Consumer;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.DataNotification;
import plugin.tpnlibrarybase.GameActivityInterface;
import plugin.tpnlibrarybase.RuntimeEvent;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * The TPN library's environment for the game activity, which calls the lifecycle methods below.
 */
public class TPNEnvironment extends TPNEnvironmentBase {
	public static GameActivity getActivity() {
		return (GameActivity) TPNEnvironmentBase.getActivity();
	}

	public static void logException(Exception exception) {
		GameActivityInterface activity = TPNEnvironmentBase.getActivity();
		if (activity != null)
			activity.logException(exception);
		else
			Log.e("TPLibrary", "Exception without a game activity", exception);
	}

	/**
	 * Tells the game of a notification's payload as it arrives: a _dataNotification event with the
	 * type, the data and the message id. The context is the receiver's.
	 */
	public static void dispatchDataNotificationEvent(Context context, DataNotification data) {
		RuntimeEvent event = new RuntimeEvent("_dataNotification");
		event.put("type", convertNotificationTypeToString(data.getNotificationType()));
		event.put("data", data.getData());
		event.put("messageId", data.getMessageId());
		dispatchRuntimeEvent(event);
	}

	/**
	 * Listeners registered or unregistered during the pass take effect after it.
	 */
	private static void forEachActivityListener(Consumer<TPNActivityListener> call) {
		iteratingOverActivityListeners(true);
		try {
			for (TPNActivityListener listener : activityListeners)
				call.accept(listener);
		} finally {
			iteratingOverActivityListeners(false);
		}
	}

	public static void onCreate() {
		forEachActivityListener(TPNActivityListener::onCreate);
	}

	public static void onStart() {
		forEachActivityListener(TPNActivityListener::onStart);
	}

	public static void onResume() {
		forEachActivityListener(listener -> {
			if (listener instanceof TPNBeforeResumeListener)
				((TPNBeforeResumeListener) listener).onBeforeResume();
		});
		forEachActivityListener(TPNActivityListener::onResume);
	}

	public static void onPause() {
		forEachActivityListener(TPNActivityListener::onPause);
	}

	public static void onStop() {
		forEachActivityListener(TPNActivityListener::onStop);
	}

	public static void onDestroy() {
		forEachActivityListener(TPNActivityListener::onDestroy);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		forEachActivityListener(listener -> listener.onActivityResult(requestCode, resultCode, data));
	}
}
