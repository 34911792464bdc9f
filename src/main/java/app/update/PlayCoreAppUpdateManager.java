/*
 * Prepares the link to the app store's update service. The constructor asks the package manager
 * whether any service in the store's package answers the bind intent, and builds a
 * ServiceConnector only if one does. buildRequest makes the bundle a request sends, keyed by
 * package name.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import playcore.PlayCoreLogger;
import playcore.ServiceConnector;

/**
 * Connects to the app store's update service; service stays null where the store is not installed.
 */
public final class PlayCoreAppUpdateManager {
    public static final PlayCoreLogger logger = new PlayCoreLogger("AppUpdateService");
    public final Context context;
    public final UpdateStateStore stateStore;
    public final ServiceConnector service;

    public PlayCoreAppUpdateManager(Context context, UpdateStateStore stateStore) {
        this.context = context;
        this.stateStore = stateStore;
        Intent intent = new Intent("com.google.android.play.core.install.BIND_UPDATE_SERVICE").setPackage("com.android.vending");
        // queryIntentServices with flags 0 lists the matching services, and setPackage limits the
        // match to that one package; an empty list leaves service null, so any caller must check
        // it first.
        this.service = context.getPackageManager().queryIntentServices(intent, 0).isEmpty() ? null : new ServiceConnector(context, logger, intent);
    }

    public static Bundle buildRequest(PlayCoreAppUpdateManager manager, String packageName) {
        Bundle request = new Bundle();
        request.putString("package.name", packageName);
        return request;
    }
}
