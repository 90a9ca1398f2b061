/*
 * Delivers invalidation notices, as string arrays, across a Binder boundary. asInterface returns
 * the local object when the binder lives in this process, and otherwise wraps the binder in a
 * Proxy. The Proxy's onInvalidation writes the descriptor token and the array into a parcel and
 * sends transaction code 1. On the receiving side, Stub.onTransact checks the token, rebuilds the
 * array and calls the concrete onInvalidation.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface whose single call, onInvalidation, carries a string array. The descriptor
 * string must be identical on both sides, or enforceInterface rejects the call.
 */
public interface IMultiInstanceInvalidationCallback extends IInterface {

    public static abstract class Stub extends Binder implements IMultiInstanceInvalidationCallback {
        private static class Proxy implements IMultiInstanceInvalidationCallback {
            private IBinder b;

            @Override
            public void onInvalidation(String[] strArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    obtain.writeStringArray(strArr);
                    // Flag 1 with no reply parcel makes the call one way, so transact returns
                    // without waiting for the receiver and no remote exception comes back.
                    this.b.transact(1, obtain, null, 1);
                } finally {
                    // The parcel is recycled in finally, so it returns to the pool even when
                    // transact throws.
                    obtain.recycle();
                }
            }

            Proxy(IBinder iBinder) {
                this.b = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.b;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IMultiInstanceInvalidationCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            // A local object that is not an IMultiInstanceInvalidationCallback is treated like a
            // remote binder and wrapped in a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMultiInstanceInvalidationCallback)) {
                return new Proxy(iBinder);
            }
            return (IMultiInstanceInvalidationCallback) queryLocalInterface;
        }

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it when
            // the binder is used in the same process.
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
                onInvalidation(parcel.createStringArray());
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                return true;
            }
        }
    }

    void onInvalidation(String[] strArr) throws RemoteException;
}
