/*
 * Receives the service's update-info reply and completes the pending Task with an AppUpdateInfo
 * built from the reply Bundle, logging the package name under its own logger tag.
 */
package app.update;

import android.os.Bundle;

import playcore.PlayCoreLogger;
import playcore.ServiceCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RequestInstallCallback extends ServiceCallback {
    public final PlayCoreAppUpdateManager managerRef;
    public final PlayCoreLogger logger;
    public final TaskCompletionSource completer;
    public final String packageName;
    public final PlayCoreAppUpdateManager manager;

    public RequestInstallCallback(PlayCoreAppUpdateManager manager, TaskCompletionSource completer, String packageName) {
        this.manager = manager;
        // manager and managerRef hold the same instance.
        this.managerRef = manager;
        this.logger = new PlayCoreLogger("OnRequestInstallCallback");
        this.completer = completer;
        this.packageName = packageName;
    }

    @Override
    public final void onRequestInfo(Bundle reply) {
        this.logger.logInfo("onRequestInfo(%s)", this.packageName);
        // Completing the source also fires the completion listeners on its Task, such as the one
        // PlayUpdateManager adds to drop the source from pendingResults.
        this.completer.setResult(new AppUpdateInfo(reply));
    }
}
