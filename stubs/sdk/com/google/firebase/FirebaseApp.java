/* Stand-in for Firebase, which no registry here serves: only what the launcher and AppInitializer call. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        // Always gives an app, where Firebase gives null when no options can be found.
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }
}
