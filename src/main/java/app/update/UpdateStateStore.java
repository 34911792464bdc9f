/*
 * Keeps the Context given at construction, as its only state.
 */
package app.update;

import android.content.Context;

public final class UpdateStateStore {
    public final Context context;

    public UpdateStateStore(Context context) {
        this.context = context;
    }
}
