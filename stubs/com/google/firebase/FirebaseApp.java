/*
 * Stand-in for the Firebase SDK's FirebaseApp: the default app, set up at app start by
 * FirebaseInitProvider from the app's string resources, as the real SDK does from the values its
 * build plug-in generates from the app's Firebase config.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    /** Sets up the default app once per process; later calls return it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null)
            defaultApp = new FirebaseApp(FirebaseOptions.fromResource(context));
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return defaultApp;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
