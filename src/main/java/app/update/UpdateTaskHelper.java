/*
 * Keeps one Context; UpdateTaskHelperProvider builds one of these per get call.
 */
package app.update;

import android.content.Context;

public final class UpdateTaskHelper {
    public final Context context;

    public UpdateTaskHelper(Context context) {
        this.context = context;
    }
}
