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
        ValueProvider stateStoreProvider = Providers.wrap((ValueProvider)(new SwitchProvider((ValueProvider)this.contextProvider, 1)));
        ValueProvider managerProvider = (ValueProvider)(new UpdateManagerProvider((ValueProvider)this.contextProvider, stateStoreProvider));
        ValueProvider coreManagerProvider = Providers.wrap(managerProvider);

        ValueProvider tasProvider = Providers.wrap((ValueProvider)(new UpdateTaskHelperProvider((ValueProvider)this.contextProvider)));
        ValueProvider playUpdaterManagerProvider = Providers.wrap((ValueProvider)(new PlayUpdateManagerProvider(coreManagerProvider, tasProvider, (ValueProvider)this.contextProvider)));
        // Selector 0 returns the play manager after a null check.
        this.updateManagerProvider = Providers.wrap((ValueProvider)(new SwitchProvider(playUpdaterManagerProvider, 0)));
    }
}
