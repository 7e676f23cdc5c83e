package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

/**
 * Reports a seen message to Lua: "impression", the campaign's id and name.
 */
public class ImpressionListener extends WrapperListener implements FirebaseInAppMessagingImpressionListener {
	public ImpressionListener(InAppMessagingWrapper wrapper) {
		super(wrapper);
	}

	@Override
	public void impressionDetected(InAppMessage inAppMessage) {
		report("impression", inAppMessage);
	}
}
