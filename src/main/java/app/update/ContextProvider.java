/*
 * Supplies the application Context held by a ContextHolder, failing through Utils.checkNotNull
 * when the holder has none yet; get and getContext return the same object, get untyped for
 * ValueProvider callers.
 */
package app.update;

import android.content.Context;

import component.ContextHolder;
import playcore.ValueProvider;

public final class ContextProvider implements ValueProvider{
    public final ContextHolder holder;

    @Override
    public final Object get() {
        Context app = this.holder.context;
        Utils.checkNotNull(app);
        return app;
    }
    public final Context getContext() {
        Context app = this.holder.context;
        Utils.checkNotNull(app);
        return app;
    }

    public ContextProvider(ContextHolder holder) {
        this.holder = holder;
    }
}
