/*
 * Builds a new PlayUpdateManager on each get from the update-manager provider's
 * PlayCoreAppUpdateManager and the context provider's Context. contextProvider must be a
 * ContextProvider and updateManagerProvider must yield a PlayCoreAppUpdateManager, or the casts
 * throw ClassCastException.
 */
package app.update;

import android.content.Context;

import playcore.ValueProvider;

public final class PlayUpdateManagerProvider implements ValueProvider{

    public final ValueProvider updateManagerProvider;
    public final ValueProvider taskProvider;
    public final ValueProvider contextProvider;

    public PlayUpdateManagerProvider(ValueProvider updateManagerProvider, ValueProvider taskProvider, ValueProvider contextProvider) {
        this.updateManagerProvider = updateManagerProvider;
        this.taskProvider = taskProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        PlayCoreAppUpdateManager manager = (PlayCoreAppUpdateManager)this.updateManagerProvider.get();
        UpdateTaskHelper helper = (UpdateTaskHelper)this.taskProvider.get();
        Context context = ((ContextProvider)this.contextProvider).getContext();
        return new PlayUpdateManager(manager, context);
    }
}
