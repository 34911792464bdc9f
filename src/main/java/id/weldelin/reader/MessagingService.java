/*
 * Firebase messaging service that relays each new registration token to the app as a local
 * FB_TOKEN broadcast with a token extra, which MainActivity then uploads. onCreate prepares
 * ApiClient and the broadcast manager before any callback runs.
 */
package id.weldelin.reader;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    public LocalBroadcastManager localBroadcastManager;
    public MessagingService self = this;

    @Override public final void onMessageReceived(RemoteMessage remoteMessage) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Throws NullPointerException for a message without a notification payload. The catch
            // prints the exception and the method returns.
            Objects.requireNonNull(remoteMessage.getNotification());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override public final void onNewToken(String token) {
        Intent intent = new Intent("FB_TOKEN");
        intent.putExtra("token", token);
        // Relies on onCreate having set the manager, and the service lifecycle calls onCreate
        // before this callback.
        this.localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ApiClient.getInstance(self);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
}
