/*
 * Runs on the service connector's handler and calls the remote update service's requestUpdateInfo
 * for one package. It passes a RequestInstallCallback that completes the shared
 * TaskCompletionSource; a RemoteException fails that source instead.
 */
package app.update;

import android.os.RemoteException;

import playcore.ServiceTask;
import playcore.UpdateServiceProxy;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RequestUpdateInfoTask extends ServiceTask {

    public final TaskCompletionSource completer;
    public final String packageName;
    public final PlayCoreAppUpdateManager manager;

    @Override
    public final void run() {
        try {
            // manager.service must be non-null here; PlayUpdateManager builds this task only after
            // checking it.
            UpdateServiceProxy proxy = (UpdateServiceProxy) manager.service.remote;
            RequestInstallCallback callback = new RequestInstallCallback(manager, completer, packageName);

            proxy.requestUpdateInfo(manager.context, PlayCoreAppUpdateManager.buildRequest(manager, packageName), callback);
        } catch (RemoteException ex) {
            PlayCoreAppUpdateManager.logger.logException(ex, "requestUpdateInfo(%s)", this.packageName);
            this.completer.setException(new RuntimeException(ex));
        }
    }

    public RequestUpdateInfoTask(PlayCoreAppUpdateManager manager, TaskCompletionSource source, String packageName, TaskCompletionSource completer) {
        // PlayUpdateManager passes the same source as both source and completer.
        super(source);
        this.manager = manager;
        this.packageName = packageName;
        this.completer = completer;
    }
}
