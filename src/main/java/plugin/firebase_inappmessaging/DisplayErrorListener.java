package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayErrorListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

/**
 * Reports a message that could not be shown to Lua: "display_error", the campaign's id and name,
 * the reason's name.
 */
public class DisplayErrorListener extends WrapperListener implements FirebaseInAppMessagingDisplayErrorListener {
	public DisplayErrorListener(InAppMessagingWrapper wrapper) {
		super(wrapper);
	}

	@Override
	public void displayErrorEncountered(InAppMessage inAppMessage, InAppMessagingErrorReason errorReason) {
		report("display_error", inAppMessage, errorReason.name());
	}
}
