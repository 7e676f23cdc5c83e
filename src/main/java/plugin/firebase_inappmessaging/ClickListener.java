package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

/**
 * Reports a click on a message to Lua: "click", the campaign's id and name, the action's URL.
 */
public class ClickListener extends WrapperListener implements FirebaseInAppMessagingClickListener {
	public ClickListener(InAppMessagingWrapper wrapper) {
		super(wrapper);
	}

	@Override
	public void messageClicked(InAppMessage inAppMessage, Action action) {
		report("click", inAppMessage, action.getActionUrl());
	}
}
