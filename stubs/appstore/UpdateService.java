// Stand-in for the app store's update service (a host program, not rebuilt): it answers the
// update-info request. It offers no update unless a test's own call to offerUpdate sets one.
package appstore;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import playcore.ServiceCallback;
import playcore.UpdateServiceProxy;

public final class UpdateService extends Service {
    private static boolean updateOffered = false;

    public static void offerUpdate(boolean offered) {
        updateOffered = offered;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Stub();
    }

    static final class Stub extends Binder implements UpdateServiceProxy {
        Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void requestUpdateInfo(Context context, Bundle request, ServiceCallback callback) {
            Bundle reply = new Bundle();
            if (updateOffered) {
                // The immediate update flow (type 1) is the store's own screen.
                Intent flow = new Intent("appstore.UPDATE").putExtra("package.name", request.getString("package.name"));
                reply.putParcelable("update.intent.1", PendingIntent.getActivity(context, 0, flow, PendingIntent.FLAG_IMMUTABLE));
            }
            callback.onRequestInfo(reply);
        }
    }
}
