/*
 * Supplies a new UpdateTaskHelper on every get, built from whatever the wrapped provider returns,
 * which must be a Context or the cast fails. Providers.wrap turns it into one shared instance.
 */
package support;

import android.content.Context;

import app.update.UpdateTaskHelper;
import playcore.ValueProvider;

public final class UpdateTaskHelperProvider implements ValueProvider {
    public final ValueProvider contextProvider;

    public UpdateTaskHelperProvider(ValueProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        return new UpdateTaskHelper((Context) this.contextProvider.get());
    }
}
