package playcore;

import android.os.Bundle;

/**
 * Receives the update service's reply.
 */
public abstract class ServiceCallback {
    /**
     * Implementations receive the reply bundle of one request.
     */
    public abstract void onRequestInfo(Bundle reply);
}
