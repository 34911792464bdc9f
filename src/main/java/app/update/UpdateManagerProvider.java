/*
 * Builds a new PlayCoreAppUpdateManager on each get from the ContextProvider's Context and the
 * state store returned by componentProvider. That store must be an UpdateStateStore, or the cast
 * throws ClassCastException.
 */
package app.update;

import android.content.Context;

import playcore.ValueProvider;

public final class UpdateManagerProvider implements ValueProvider{

    public final ValueProvider contextProvider;
    public final ValueProvider componentProvider;

    @Override
    public final Object get() {
        Context context = ((ContextProvider)this.contextProvider).getContext();
        Object stateStore = this.componentProvider.get();
        return new PlayCoreAppUpdateManager(context, (UpdateStateStore)stateStore);
    }

    public UpdateManagerProvider(ValueProvider contextProvider, ValueProvider componentProvider) {
        this.contextProvider = contextProvider;
        this.componentProvider = componentProvider;
    }
}
