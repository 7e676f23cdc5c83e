/*
 * Stand-in for Firebase In-App Messaging: what the display component reports of a shown message.
 */
package com.google.firebase.inappmessaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.inappmessaging.model.Action;

public interface FirebaseInAppMessagingDisplayCallbacks {
    enum InAppMessagingDismissType {
        CLICK
    }

    enum InAppMessagingErrorReason {
        UNSPECIFIED_RENDER_ERROR
    }

    Task<Void> impressionDetected();

    Task<Void> messageDismissed(InAppMessagingDismissType dismissType);

    Task<Void> messageClicked(Action action);

    Task<Void> displayErrorEncountered(InAppMessagingErrorReason errorReason);
}
