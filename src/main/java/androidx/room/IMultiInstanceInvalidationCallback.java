package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface whose single call, d, carries a string array. The descriptor string must be
 * identical on both sides, or enforceInterface rejects the call.
 */
public interface IMultiInstanceInvalidationCallback extends IInterface {

    public static abstract class a_2 extends Binder implements IMultiInstanceInvalidationCallback {
        private static class a_3 implements IMultiInstanceInvalidationCallback {
            private IBinder b;

            @Override
            public void d(String[] strArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    obtain.writeStringArray(strArr);
                    // Flag 1 is FLAG_ONEWAY: transact returns without waiting, and no reply parcel
                    // is used.
                    this.b.transact(1, obtain, null, 1);
                } finally {
                    // The pooled parcel is returned even if transact throws.
                    obtain.recycle();
                }
            }

            a_3(IBinder iBinder) {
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

        /**
         * Null gives null. Within the same process the local stub is returned directly; otherwise
         * calls go through a proxy.
         */
        public static IMultiInstanceInvalidationCallback J(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMultiInstanceInvalidationCallback)) {
                return new a_3(iBinder);
            }
            return (IMultiInstanceInvalidationCallback) queryLocalInterface;
        }

        public a_2() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
                // The array is read in the same form the proxy wrote it.
                d(parcel.createStringArray());
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                return true;
            }
        }
    }

    void d(String[] strArr) throws RemoteException;
}
