/*
 * Writes log lines under one shared Android tag, with the instance's tag put in front of each
 * formatted message.
 */
package playcore;

import android.util.Log;

import java.util.Locale;

public final class PlayCoreLogger {
    public final String tag;

    public PlayCoreLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Locale.US keeps formatted numbers the same on any device locale; e.g. tag AppUpdateService,
     * message "code %d" and argument 5 give "AppUpdateService : code 5".
     */
    public static String format(String tag, String message, Object[] args) {
        return tag + " : " + String.format(Locale.US, message, args);
    }

    public final void logInfo(String message, Object... args) {
        Log.i("PlayCore", format(this.tag, message, args));
    }

    public final void logError(String message, Object... args) {
        Log.e("PlayCore", format(this.tag, message, args));
    }

    public final void logException(Throwable error, String message, Object... args) {
        Log.e("PlayCore", format(this.tag, message, args), error);
    }
}
