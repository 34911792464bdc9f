/*
 * Runs service work on one background handler thread. Tasks wait in a queue until the binder
 * connects, then run in the order they arrived; while the remote interface is set, new tasks run
 * at once. Binding starts from the first task queued. The connection callbacks post their changes
 * to that handler, and runWhenConnected runs there too, so remote, bound and waitingTasks change
 * on one thread.
 */
package playcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Binds the app store's update service, keeps the pending results and runs tasks on its own
 * handler once the service is connected.
 */
public final class ServiceConnector implements ServiceConnection {
    /**
     * Guards pendingResults; RemovePendingResultListener takes it too.
     */
    public final Object lock = new Object();
    public final List<TaskCompletionSource> pendingResults = new ArrayList<>();
    public final AtomicInteger connectionCount = new AtomicInteger();
    public final List<Runnable> waitingTasks = new ArrayList<>();
    public final PlayCoreLogger logger;
    public final Context context;
    public final Intent intent;
    /**
     * The interface looked up through the binder: null until connected and null again after a
     * disconnect.
     */
    public Object remote;
    /**
     * Set from bindService's result, so a failed bind leaves it false and the next queued task
     * tries again.
     */
    public boolean bound = false;
    public Handler handler;

    public ServiceConnector(Context context, PlayCoreLogger logger, Intent intent) {
        this.context = context;
        this.logger = logger;
        this.intent = intent;
    }

    /**
     * Synchronized so that concurrent first calls create a single HandlerThread and Handler.
     */
    public final synchronized Handler getHandler() {
        if (this.handler == null) {
            HandlerThread thread = new HandlerThread("UpdateServiceConnector");
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }
        return this.handler;
    }

    // Runs on the handler.
    public final void runWhenConnected(Runnable task) {
        if (this.remote != null) {
            task.run();
            return;
        }
        this.waitingTasks.add(task);
        // While bound is true, further tasks only queue and do not bind again.
        if (!this.bound) {
            this.bound = this.context.bindService(this.intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, final IBinder binder) {
        // Posted rather than run inline, because connection callbacks arrive on the main thread
        // and the state belongs to the handler thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The interface is looked up before the queue drains, so queued tasks see remote
                // already set.
                remote = binder.queryLocalInterface(UpdateServiceProxy.DESCRIPTOR);
                for (Runnable task : waitingTasks) {
                    task.run();
                }
                // Cleared after the loop, since removing from an ArrayList during a for-each loop
                // throws ConcurrentModificationException.
                waitingTasks.clear();
            }
        });
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                remote = null;
                // Clearing bound lets the next runWhenConnected bind again.
                bound = false;
            }
        });
    }
}
