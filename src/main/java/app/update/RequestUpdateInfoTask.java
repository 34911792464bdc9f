package app.update;

import android.os.RemoteException;

import playcore.ServiceTask;
import playcore.UpdateServiceProxy;
import tasks.ResultSource;

/**
 * Sends the update info request to the remote service on the connector's thread.
 */
public final class RequestUpdateInfoTask extends ServiceTask {

    public final ResultSource completer;
    public final String packageName;
    public final PlayCoreAppUpdateManager manager;

    @Override
    public final void run() {
        try {
            UpdateServiceProxy proxy = (UpdateServiceProxy) manager.service.remote;
            RequestInstallCallback callback = new RequestInstallCallback(manager, completer, packageName);

            proxy.requestUpdateInfo(manager.context, PlayCoreAppUpdateManager.buildRequest(manager, packageName), callback);
        } catch (RemoteException ex) {
            PlayCoreAppUpdateManager.logger.logException(ex, "requestUpdateInfo(%s)", this.packageName);
            this.completer.setError(new RuntimeException(ex));
        }
    }

    /**
     * The same result source is passed twice, once to the base task and once as the completer.
     */
    public RequestUpdateInfoTask(PlayCoreAppUpdateManager manager, ResultSource it, String packageName, ResultSource completer) {
        super(it);
        this.manager = manager;
        this.packageName = packageName;
        this.completer = completer;
    }
}
