package playcore;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The update service's interface, as its binder gives it out.
 */
public interface UpdateServiceProxy extends IInterface {
    /**
     * onServiceConnected passes this descriptor to queryLocalInterface to get the interface.
     */
    String DESCRIPTOR = "playcore.UpdateServiceProxy";

    void requestUpdateInfo(Context context, Bundle request, ServiceCallback callback) throws RemoteException;
}
