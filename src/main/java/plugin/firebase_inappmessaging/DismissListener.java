package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDismissListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

/**
 * Reports a dismissed message to Lua: "dismiss", the campaign's id and name.
 */
public class DismissListener extends WrapperListener implements FirebaseInAppMessagingDismissListener {
	public DismissListener(InAppMessagingWrapper wrapper) {
		super(wrapper);
	}

	@Override
	public void messageDismissed(InAppMessage inAppMessage) {
		report("dismiss", inAppMessage);
	}
}
