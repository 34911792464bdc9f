/*
 * Hands received update info to the update manager so a flow can start in the activity.
 */
package id.weldelin.reader;

import android.content.IntentSender;

import app.update.AppUpdateInfo;
import app.update.AppUpdateManager;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Starts an offered update; where none starts, the web app loads.
 */
public final class UpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {
    public final MainActivity activity;
    public final AppUpdateManager updateManager;

    public UpdateInfoListener(MainActivity activity, AppUpdateManager updateManager) {
        this.activity = activity;
        this.updateManager = updateManager;
    }

    @Override
    public final void onSuccess(AppUpdateInfo info) {
        // Stays false when startUpdate throws, so a failed intent send falls through to loading
        // the web app, just like an update that was not offered.
        boolean started = false;
        try {
            started = updateManager.startUpdate(info, activity);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
        if (!started) {
            activity.webView.loadUrl(activity.getString(R.string.appURL));
        }
    }
}
