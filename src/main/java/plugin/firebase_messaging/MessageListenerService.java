/*
 * Receives Firebase Cloud Messaging data messages and turns them into runtime events and optional
 * tray notifications. A message must carry push_id and game_data in its data map. With both
 * present, a DataNotification is built, an analytics event is logged and the notification is
 * dispatched. If a JSON "notification" field also parses, a tray notification is shown as well. On
 * a new token, registration work is queued and the token is fetched again and handed to the
 * superclass handler.
 */
package plugin.firebase_messaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.draderex.notifications.NotificationSystem;
import br.com.draderex.notifications.TrayNotification;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.tpnlibrarybase.DataNotification;

public class MessageListenerService extends FirebaseMessagingService {

    private static final String TAG = "MessageListenerService";

    /**
     * Expects JSON with string fields "title" and "body"; invalid JSON or a missing key makes
     * getString throw JSONException. The exception is logged and null is returned, so the caller
     * shows no tray notification but keeps the already dispatched data event.
     */
    private TrayNotification trayNotificationFromJsonString(String message, DataNotification dataNotification){
        try {
            JSONObject jsonData = new JSONObject(message);
            return new TrayNotification(
                dataNotification,
                jsonData.getString("title"),
                jsonData.getString("body"),
                null,
                null,
                false,
                null
            );
        } catch (JSONException exception) {
            TPNEnvironment.logException(exception);
        }
        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Got Message: " + remoteMessage);
        Log.d(TAG, "Got Message Data: " + remoteMessage.getData());
        Log.d(TAG, "Got Message Notification: " + remoteMessage.getNotification());

        // Messages carrying this key are dropped before anything else runs: no analytics, no event
        // and no tray notification.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }

        String pushId = remoteMessage.getData().get("push_id");
        String gameData = remoteMessage.getData().get("game_data");
        String notificationString = remoteMessage.getData().get("notification");

        // Both fields are required. If either is absent, only an exception is logged, and the tray
        // notification is skipped even when one is present.
        if (pushId == null || gameData == null) {
            TPNEnvironment.logException(new Exception("Missing push_id and/or game_data in the data field from the Push Notification. Got: " + remoteMessage.getData()));
            return;
        }

        DataNotification dataNotification = new DataNotification(
            1,
            gameData,
            pushId
        );

        // The analytics event carries only push_id and is logged before the event is dispatched to
        // the runtime.
        Bundle bundle = new Bundle();
        bundle.putString("push_id", pushId);
        FirebaseAnalytics.getInstance(this).logEvent("tp_push_received", bundle);

        TPNEnvironment.dispatchDataNotificationEvent(
            this,
            dataNotification
        );

        // The tray notification is optional and shown only after the data event; id 2 is passed to
        // notify for every message.
        if (notificationString != null) {
            TrayNotification trayNotification = trayNotificationFromJsonString(notificationString, dataNotification);
            if (trayNotification != null) {
                NotificationSystem.getInstance().notify(
                    this,
                    NotificationSystem.baseNotificationBuilder(
                        trayNotification,
                        this
                    ).build(),
                    2
                );
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Two token paths run here. RegistrationIntentService fetches the token and dispatches it
        // to Lua. registerValidSenderIDToken fetches it asynchronously and passes it to the
        // superclass handler a second time.
        super.onNewToken(token);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        RegistrationIntentService.enqueueWork(this, intent);
        registerValidSenderIDToken();
    }

    /**
     * Lets the anonymous completion listener reach the superclass onNewToken.
     */
    private void superOnNewToken(String token) {
        super.onNewToken(token);
    }

    private void registerValidSenderIDToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure, the warning is the only effect; the superclass is not called
                        // with a token.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getToken failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        superOnNewToken(token);
                    }
                });
    }

}
