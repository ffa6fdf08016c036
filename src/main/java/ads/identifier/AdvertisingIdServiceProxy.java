/*
 * Client-side binder stub: each method fills a fresh Parcel with the service's interface token and
 * passes it to transactAndRead with a fixed transaction code. It then decodes one reply value and
 * recycles the reply. The inherited helper recycles the request, so each method owns only the
 * reply it gets back.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BinderProxy implements AdvertisingIdService {
    public AdvertisingIdServiceProxy(IBinder iBinder) {
        super(iBinder);
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

        Parcel reply = this.transactAndRead(data, 6);
        // The reply carries the boolean as an int, and any nonzero value reads as true.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isAdIdAllowed() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

        // Only this call writes an argument, an int 1, after the token.
        data.writeInt(1);
        Parcel reply = this.transactAndRead(data, 2);
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

        Parcel reply = transactAndRead(data, 1);
        String result = reply.readString();
        reply.recycle();
        return result;
    }
}
