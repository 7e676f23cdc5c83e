package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The part the four SDK listeners share: they report to Lua through the wrapper, the event name
 * first, then the campaign's id and name, then what the event adds.
 */
abstract class WrapperListener {
	private final InAppMessagingWrapper wrapper;

	WrapperListener(InAppMessagingWrapper wrapper) {
		this.wrapper = wrapper;
	}

	void report(String event, InAppMessage message, String... more) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(event);
		args.add(message.getCampaignMetadata().getCampaignId());
		args.add(message.getCampaignMetadata().getCampaignName());
		args.addAll(Arrays.asList(more));
		wrapper.notifyListener(args);
	}
}
