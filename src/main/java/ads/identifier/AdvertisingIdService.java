/*
 * Declares three binder queries for an advertising ID and its tracking flags; each may throw
 * RemoteException.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean isAdIdAllowed() throws RemoteException;

    String getAdvertisingId() throws RemoteException;
}
