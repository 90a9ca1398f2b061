/*
 * Hands the context to FirebaseApp.initializeApp, which sets up the default Firebase app for later
 * instance lookups.
 */
package core;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the analytics SDK before the launcher asks for its instance.
 */
public class AppInitializer {

    public static void init(Activity activity, Context context) {
        FirebaseApp.initializeApp(context);
    }
}
