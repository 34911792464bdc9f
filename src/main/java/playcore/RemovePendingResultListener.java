/*
 * As an OnCompleteListener it runs once its task ends, whether the task succeeded, failed or was
 * cancelled, and takes that task's source out of the connector's list.
 */
package playcore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Drops a finished result from the connector's pending results.
 */
public final class RemovePendingResultListener implements OnCompleteListener {
    public final ServiceConnector connector;
    public final TaskCompletionSource source;

    public RemovePendingResultListener(ServiceConnector connector, TaskCompletionSource source) {
        this.connector = connector;
        this.source = source;
    }

    @Override
    public final void onComplete(Task task) {
        // Takes the same lock that guards pendingResults, since an ArrayList has no
        // synchronization of its own.
        synchronized (this.connector.lock) {
            this.connector.pendingResults.remove(this.source);
        }
    }
}
