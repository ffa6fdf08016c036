package app.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiInstanceInvalidationCallback extends IInterface {
    void onInvalidated(String[] tableNames) throws RemoteException;

    public static abstract class Stub extends Binder implements MultiInstanceInvalidationCallback {

        public static final class Proxy implements MultiInstanceInvalidationCallback {
            public IBinder remote;

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // app.room.MultiInstanceInvalidationCallback
            public final void onInvalidated(String[] tableNames) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    // Must match the interface descriptor the receiving stub checks, or the call
                    // is rejected.
                    parcel.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    parcel.writeStringArray(tableNames);
                    // Transaction code 1 with FLAG_ONEWAY (1): the call returns without waiting,
                    // so no reply parcel is passed.
                    this.remote.transact(1, parcel, null, 1);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    parcel.recycle();
                }
            }
        }
    }
}
