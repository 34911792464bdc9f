/*
 * Contract for the update flow: requestUpdateInfo yields the info as a Task, and startUpdate
 * reports whether a flow began for it.
 */
package app.update;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;

public interface AppUpdateManager {
    boolean startUpdate(AppUpdateInfo appUpdateInfo, Activity activity) throws IntentSender.SendIntentException;

    Task<AppUpdateInfo> requestUpdateInfo();
}
