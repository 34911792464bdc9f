/*
 * Picks what to build by selector: with 0 it returns the source's PlayUpdateManager after a null
 * check, and with any other selector a fresh UpdateStateStore over the source's Context on each
 * call.
 */
package app.update;

import android.content.Context;

import playcore.ValueProvider;

// Selector 0 provides the checked update manager, any other selector a state store for the context
public final class SwitchProvider implements ValueProvider{
    public final int selector;
    public final ValueProvider source;

    @Override
    public final Object get() {
        Context context;
        switch (this.selector) {
            case 0:
                PlayUpdateManager manager = (PlayUpdateManager)this.source.get();
                Utils.checkNotNull(manager);
                return manager;
            default:
                // For non-zero selectors the source must itself be a ContextProvider, or this cast
                // throws ClassCastException.
                context = ((ContextProvider)this.source).getContext();
                return new UpdateStateStore(context);
        }
    }

    public SwitchProvider(ValueProvider source, int selector) {
        this.selector = selector;
        this.source = source;
    }
}
