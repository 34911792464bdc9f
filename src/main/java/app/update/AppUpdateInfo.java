package app.update;

import android.app.PendingIntent;
import android.os.Bundle;

/**
 * The update service's reply: one pending intent per update type it offers.
 */
public final class AppUpdateInfo {
    public final Bundle reply;
    public boolean inProgress = false;

    public AppUpdateInfo(Bundle reply) {
        this.reply = reply;
    }

    /**
     * Looks up "update.intent." plus the type, e.g. "update.intent.1" for IMMEDIATE; a missing key
     * gives null.
     */
    public final PendingIntent pendingIntent(UpdateOptions options) {
        return this.reply.getParcelable("update.intent." + options.getAppUpdateType());
    }
}
