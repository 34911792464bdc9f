package playcore;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Work for the connected service; it completes its source.
 */
public abstract class ServiceTask implements Runnable {
    /**
     * The source this task must complete, with a result or an error.
     */
    public final TaskCompletionSource source;

    public ServiceTask(TaskCompletionSource source) {
        this.source = source;
    }
}
