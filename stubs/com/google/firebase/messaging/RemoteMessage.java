// Stand-in for Firebase Messaging (not served by any registry), written from the app's calls.
package com.google.firebase.messaging;

public final class RemoteMessage {
    public final Notification notification;

    public RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Empty here; Firebase's Notification gives a title and body.
     */
    public static final class Notification {
    }
}
