package playcore;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Runs on the connector's handler: the task runs once the service is connected.
 */
public final class ServiceTaskRunnable implements Runnable {
    public final ServiceConnector connector;
    public final TaskCompletionSource source;
    public final ServiceTask task;

    public ServiceTaskRunnable(ServiceConnector connector, TaskCompletionSource source, ServiceTask task) {
        this.connector = connector;
        this.source = source;
        this.task = task;
    }

    /**
     * Runs on the connector's handler, the thread runWhenConnected expects; the task may wait for
     * the connection.
     */
    @Override
    public final void run() {
        this.connector.runWhenConnected(this.task);
    }
}
