/*
 * Background job that fetches the current Firebase Messaging token and forwards it to the runtime
 * as a "_firebase" event of type "registration". Work is queued through enqueueWork under a fixed
 * job id. onHandleWork only starts the asynchronous token request, so the event is dispatched
 * later from the success listener.
 */
package plugin.firebase_messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import plugin.tpnlibrarybase.RuntimeEvent;

public class RegistrationIntentService extends JobIntentService {

    private static final String TAG = "FirebaseRegIntentServ";
    /**
     * The same id is used for every enqueue of this class, as JobIntentService requires one id per
     * service class.
     */
    public static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "Executing work: " + intent);
        // The catch covers only exceptions thrown while starting the request; a failed token task
        // reports nothing because only a success listener is attached.
        try {
            sendRegistrationToken();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {

                    @Override
                    public void onSuccess(String token) {
                        // A null token dispatches no event.
                        if (token != null) {
                            RuntimeEvent event = new RuntimeEvent("_firebase");
                            event.put("type", "registration");
                            event.put("token", token);
                            TPNEnvironment.dispatchRuntimeEvent(event);
                        }
                    }
                });
    }

}
