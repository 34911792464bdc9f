/*
 * Logs a failed update-info request and falls back to loading the web app URL from resources, so
 * start-up goes on without an update.
 */
package id.weldelin.reader;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Without update info the web app loads.
 */
public final class UpdateFailureListener implements OnFailureListener {
    public final MainActivity activity;

    public UpdateFailureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        Log.d("[READER]", "UPDATE CHECK FAILED " + e.getMessage());
        activity.webView.loadUrl(activity.getString(R.string.appURL));
    }
}
