/* Stand-in for Firebase, which no registry here serves: only what the launcher and AppInitializer call. */
package com.google.firebase.analytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The analytics SDK needs the app started first, as AppInitializer does. */
    public static FirebaseAnalytics getInstance(Context context) {
        if (!FirebaseApp.isInitialized()) throw new IllegalStateException("FirebaseApp is not initialized");
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
