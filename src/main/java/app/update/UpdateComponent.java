package app.update;

import component.ContextHolder;
import playcore.Providers;
import playcore.ValueProvider;
import support.UpdateTaskHelperProvider;

public final class UpdateComponent {
    // The one component of the process, made by MainActivity on first use.
    public static UpdateComponent instance;

    public final ContextProvider contextProvider;
    public final ValueProvider updateManagerProvider;

    /**
     * Builds the provider graph: state store, core manager, task helper, then the checked play
     * manager.
     */
    public UpdateComponent(ContextHolder holder) {
        this.contextProvider = new ContextProvider(holder);
        // Each provider is wrapped before it is handed on to the next one
        ValueProvider stateStoreProvider = Providers.wrap(new SwitchProvider(this.contextProvider, 1));
        ValueProvider managerProvider = new UpdateManagerProvider(this.contextProvider, stateStoreProvider);
        ValueProvider coreManagerProvider = Providers.wrap(managerProvider);

        ValueProvider taskProvider = Providers.wrap(new UpdateTaskHelperProvider(this.contextProvider));
        ValueProvider playUpdateManagerProvider = Providers.wrap(new PlayUpdateManagerProvider(coreManagerProvider, taskProvider, this.contextProvider));
        // Selector 0 returns the play manager after a null check.
        this.updateManagerProvider = Providers.wrap(new SwitchProvider(playUpdateManagerProvider, 0));
    }
}
