/*
 * Stand-in for the Firebase SDK's FirebaseOptions: the project id and storage bucket, read from
 * the app's string resources project_id and google_storage_bucket.
 */
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {
    private final String projectId;
    private final String storageBucket;

    private FirebaseOptions(String projectId, String storageBucket) {
        this.projectId = projectId;
        this.storageBucket = storageBucket;
    }

    public static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions(string(context, "project_id"), string(context, "google_storage_bucket"));
    }

    private static String string(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    public String getProjectId() {
        return projectId;
    }

    public String getStorageBucket() {
        return storageBucket;
    }
}
