/*
 * Stand-in for Firebase In-App Messaging. The campaigns are set up in the Firebase console; here
 * the one static "server" setter, setServerCampaigns, holds them by trigger event. triggerEvent
 * hands the matching campaign to the display component, whose callbacks reach the listeners, as
 * in the real SDK. The user acts on a shown message through that same way: whoever plays the
 * user sets a display component (setMessageDisplayComponent) and calls its callbacks for the
 * impression, a click, the dismissal or a display error. Until one is set, the stand-in's own
 * display shows the message, reports the impression and no one acts on it. Listeners are kept
 * keyed by the listener, as the real SDK's maps are, so adding an equal one again keeps one.
 */
package com.google.firebase.inappmessaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();
    private static Map<String, InAppMessage> serverCampaigns = new HashMap<String, InAppMessage>();

    private final Set<FirebaseInAppMessagingClickListener> clickListeners = new LinkedHashSet<FirebaseInAppMessagingClickListener>();
    private final Set<FirebaseInAppMessagingDismissListener> dismissListeners = new LinkedHashSet<FirebaseInAppMessagingDismissListener>();
    private final Set<FirebaseInAppMessagingDisplayErrorListener> displayErrorListeners = new LinkedHashSet<FirebaseInAppMessagingDisplayErrorListener>();
    private final Set<FirebaseInAppMessagingImpressionListener> impressionListeners = new LinkedHashSet<FirebaseInAppMessagingImpressionListener>();
    private FirebaseInAppMessagingDisplay display = new FirebaseInAppMessagingDisplay() {
        @Override
        public void displayMessage(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks callbacks) {
            callbacks.impressionDetected();
        }
    };

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    /** The console's side: the campaigns, each under the event that triggers it. */
    public static void setServerCampaigns(Map<String, InAppMessage> campaigns) {
        serverCampaigns = new HashMap<String, InAppMessage>(campaigns);
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void addDismissListener(FirebaseInAppMessagingDismissListener listener) {
        dismissListeners.add(listener);
    }

    public void addDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener listener) {
        displayErrorListeners.add(listener);
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }

    public void setMessageDisplayComponent(FirebaseInAppMessagingDisplay display) {
        this.display = display;
    }

    public void triggerEvent(String eventName) {
        InAppMessage message = serverCampaigns.get(eventName);
        if (message != null && display != null)
            display.displayMessage(message, new Callbacks(message));
    }

    /** Reports what happens to one shown message to the listeners added so far. */
    private class Callbacks implements FirebaseInAppMessagingDisplayCallbacks {
        private final InAppMessage message;

        Callbacks(InAppMessage message) {
            this.message = message;
        }

        @Override
        public Task<Void> impressionDetected() {
            for (FirebaseInAppMessagingImpressionListener listener : impressionListeners)
                listener.impressionDetected(message);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> messageDismissed(InAppMessagingDismissType dismissType) {
            for (FirebaseInAppMessagingDismissListener listener : dismissListeners)
                listener.messageDismissed(message);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> messageClicked(Action action) {
            for (FirebaseInAppMessagingClickListener listener : clickListeners)
                listener.messageClicked(message, action);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> displayErrorEncountered(InAppMessagingErrorReason errorReason) {
            for (FirebaseInAppMessagingDisplayErrorListener listener : displayErrorListeners)
                listener.displayErrorEncountered(message, errorReason);
            return Tasks.forResult(null);
        }
    }
}
