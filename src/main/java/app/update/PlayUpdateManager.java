/*
 * Starts an in-app update flow and fetches update info over a Play Core service connection.
 * requestUpdateInfo registers a completion source with the ServiceConnector, posts a
 * RequestUpdateInfoTask to the connector's handler and returns the source's Task.
 * RequestInstallCallback later completes that Task with an AppUpdateInfo. With no connection, the
 * returned Task has already failed.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import errors.UpdateException;
import playcore.PlayCoreLogger;
import playcore.ServiceConnector;
import playcore.ServiceTaskRunnable;
import playcore.RemovePendingResultListener;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public final class PlayUpdateManager implements AppUpdateManager{
    public final PlayCoreAppUpdateManager manager;
    public final Context context;

    @Override
    public final boolean startUpdate(AppUpdateInfo appUpdateInfo, Activity activity) throws IntentSender.SendIntentException {
        boolean started = false;

        UpdateOptions options = UpdateOptions.defaults();

        // The inProgress flag makes a second call with the same AppUpdateInfo return false instead
        // of launching the flow again; a null info, or one without a pending intent for the
        // default options, also returns false.
        if (appUpdateInfo != null && appUpdateInfo.pendingIntent(options) != null && !appUpdateInfo.inProgress) {
            appUpdateInfo.inProgress = true;
            // Request code 300 is what the activity's onActivityResult receives when the update
            // flow returns.
            activity.startIntentSenderForResult(appUpdateInfo.pendingIntent(options).getIntentSender(), 300, null, 0, 0, 0, null);
            started = true;
        }

        return started;
    }
    @Override
    public final Task<AppUpdateInfo> requestUpdateInfo() {
        PlayCoreAppUpdateManager manager = this.manager;
        String packageName = context.getPackageName();
        Task result;
        if (manager.service == null) {
            // No service connection available: fail with error code -9
            PlayCoreAppUpdateManager.logger.logError("onError(%d)", -9);
            result = Tasks.forException(new UpdateException(-9));
        } else {
            PlayCoreAppUpdateManager.logger.logInfo("requestUpdateInfo(%s)", packageName);
            TaskCompletionSource source = new TaskCompletionSource<>();
            ServiceConnector connector = manager.service;
            RequestUpdateInfoTask task = new RequestUpdateInfoTask(manager, source, packageName, source);
            synchronized (connector.lock) {
                // The source is added to pendingResults before the task is posted, and the
                // listener removes it once its Task completes, whether with a result or an
                // exception.
                connector.pendingResults.add(source);
                source.getTask().addOnCompleteListener(new RemovePendingResultListener(connector, source));
            }
            synchronized (connector.lock) {
                // Each request increments the counter; a previous value above zero only logs that
                // the connection already exists.
                if (connector.connectionCount.getAndIncrement() > 0) {
                    if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                        Log.d("PlayCore", PlayCoreLogger.format(connector.logger.tag, "Already connected to the service.", new Object[0]));
                    }
                }
            }
            ServiceTaskRunnable runnable = new ServiceTaskRunnable(connector, source, task);
            // The task runs later on the connector's handler, so the Task returned here is still
            // pending.
            connector.getHandler().post(runnable);
            result = source.getTask();
        }
        return result;
    }

    public PlayUpdateManager(PlayCoreAppUpdateManager manager, Context context) {
        new Handler(Looper.getMainLooper());
        this.manager = manager;
        this.context = context;
    }
}
