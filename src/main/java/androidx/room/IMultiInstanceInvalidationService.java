/*
 * Lets a client register and unregister invalidation callbacks with a service across a Binder
 * boundary, and ask the service to broadcast invalidated names. Each Proxy method writes the
 * descriptor token and then its arguments into a parcel in a fixed order. Stub.onTransact reads
 * the arguments back in that same order before it calls the concrete method. Callbacks travel as
 * binders and are rewrapped with IMultiInstanceInvalidationCallback.Stub.asInterface on arrival.
 * registerCallback's int result travels back in the reply parcel after the exception header.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Three calls keyed by transaction code. Code 1 is registerCallback and returns an int, and code
 * 2 is unregisterCallback; both wait for a reply. Code 3 is broadcastInvalidation and is one way.
 */
public interface IMultiInstanceInvalidationService extends IInterface {

    public static abstract class Stub extends Binder implements IMultiInstanceInvalidationService {
        private static class Proxy implements IMultiInstanceInvalidationService {
            private IBinder b;

            @Override
            public void broadcastInvalidation(int i, String[] strArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    // The int goes in before the array, and onTransact for code 3 reads them in
                    // that order.
                    obtain.writeInt(i);
                    obtain.writeStringArray(strArr);
                    // Flag 1 with a null reply parcel makes the broadcast one way, so the caller
                    // gets neither a reply nor a remote exception.
                    this.b.transact(3, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void unregisterCallback(IMultiInstanceInvalidationCallback callback, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    // A null callback is written as a null binder, and on the receiving side
                    // asInterface turns it back into null.
                    obtain.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    obtain.writeInt(i);
                    // Flag 0 makes the call wait until the service has handled it and filled the
                    // reply parcel.
                    this.b.transact(2, obtain, obtain2, 0);
                    // An exception the service recorded in the reply is rethrown here, before
                    // anything else is read from the parcel.
                    obtain2.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int registerCallback(IMultiInstanceInvalidationCallback callback, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    obtain.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    obtain.writeString(str);
                    this.b.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    // The result is read only after the exception header, matching the service
                    // side, which writes writeNoException and then the int.
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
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

        public static IMultiInstanceInvalidationService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
            // Only a binder from this process that answers to the descriptor is returned as is,
            // which skips parceling; any other binder is wrapped in a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMultiInstanceInvalidationService)) {
                return new Proxy(iBinder);
            }
            return (IMultiInstanceInvalidationService) queryLocalInterface;
        }

        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // find this object in-process.
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                // Reads the callback binder, then the string, in the order registerCallback's proxy
                // wrote them.
                int registered = registerCallback(IMultiInstanceInvalidationCallback.Stub.asInterface(parcel.readStrongBinder()), parcel.readString());
                // The exception header must come before the result, because the proxy reads it
                // first.
                parcel2.writeNoException();
                parcel2.writeInt(registered);
                return true;
            } else if (i == 2) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                // The callback binder is read before the int, in the order the unregister proxy
                // wrote them.
                unregisterCallback(IMultiInstanceInvalidationCallback.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                parcel2.writeNoException();
                return true;
            } else if (i == 3) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                // No reply is written for code 3, since its proxy sends it one way with no reply
                // parcel.
                broadcastInvalidation(parcel.readInt(), parcel.createStringArray());
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString("androidx.room.IMultiInstanceInvalidationService");
                return true;
            }
        }
    }

    void broadcastInvalidation(int i, String[] strArr) throws RemoteException;

    void unregisterCallback(IMultiInstanceInvalidationCallback callback, int i) throws RemoteException;

    int registerCallback(IMultiInstanceInvalidationCallback callback, String str) throws RemoteException;
}
