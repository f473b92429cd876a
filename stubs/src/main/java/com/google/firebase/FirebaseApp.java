// Stand-in for Firebase's com.google.firebase.FirebaseApp: records that the default app was initialised.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /**
     * Ignores the context and never returns null; Firebase returns null when no default options
     * are found in the app's resources.
     */
    public static synchronized FirebaseApp initializeApp(final Context context) {
        if (instance == null)
            instance = new FirebaseApp();
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        return instance;
    }
}
