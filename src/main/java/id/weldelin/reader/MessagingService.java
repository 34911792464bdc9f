package id.weldelin.reader;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Objects;

import p4.a0_2;

public class MessagingService extends FirebaseMessagingService {

    public v0.a_2 localBroadcastManager;
    public MessagingService self = this;

    @Override public final void d(a0_2 remoteMessage) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Objects.requireNonNull(remoteMessage.k());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override public final void e(String token) {
        Intent intent = new Intent("FB_TOKEN");
        intent.putExtra("token", token);
        this.localBroadcastManager.c(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ApiClient.getInstance(self);
        this.localBroadcastManager = v0.a_2.a(this);
    }
}
