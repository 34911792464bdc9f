// Stand-in for Firebase Messaging (not served by any registry), written from the app's calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    // The push token of this install, made once.
    public final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Completes at once with a UUID; Firebase fetches an FCM token.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
