/*
 * Stand-in for Firebase In-App Messaging: the component that shows a message and reports, through
 * the callbacks, what happens to it.
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingDisplay {
    void displayMessage(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks callbacks);
}
