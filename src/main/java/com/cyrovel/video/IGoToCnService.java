/*
 * Defines a Binder IPC contract for a service that reports an int state, starts from a
 * V2RayProfile, stops, and keeps callback registrations. Stub is the receiving side: onTransact
 * unmarshals each numbered transaction and calls the abstract methods the service implements.
 * Proxy is the calling side: it marshals arguments into a Parcel and sends them through the remote
 * IBinder. asInterface picks between the two, using a same-process object directly and wrapping
 * any other binder in a Proxy. Both sides must agree on the transaction codes, the descriptor and
 * the order of values in each Parcel, and Default supplies no-op fallbacks.
 */
package com.cyrovel.video;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cyrovel.video.model.V2RayProfile;

public interface IGoToCnService extends android.os.IInterface {
    int getState() throws RemoteException;
    void start(V2RayProfile profile) throws RemoteException;
    void stop() throws RemoteException;
    void registerCallback(IGoToCnCallback callback) throws RemoteException;
    void unregisterCallback(IGoToCnCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IGoToCnService {
        /**
         * Proxy and onTransact share these codes, so renumbering one side without the other routes
         * calls to the wrong method.
         */
        static final int TRANSACTION_getState = 1;
        static final int TRANSACTION_start = 2;
        static final int TRANSACTION_stop = 3;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_unregisterCallback = 5;
        /**
         * Proxy writes this as the interface token on every call, and onTransact checks it with
         * enforceInterface; it is also the key attachInterface registers, so it must be identical
         * on both ends.
         */
        private static final String DESCRIPTOR = "com.cyrovel.video.IGoToCnService";

        public Stub() {
            // attachInterface lets queryLocalInterface return this object, so asInterface in the
            // same process hands back the Stub itself and skips parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGoToCnService asInterface(IBinder iBinder) {
            // A null binder yields null. A binder from another process has no local interface and
            // is wrapped in a Proxy. A same-process binder is cast and returned directly.
            if (iBinder == null) return null;
            IInterface iIn = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iIn == null || !(iIn instanceof IGoToCnService)) {
                return new Proxy(iBinder);
            }
            return (IGoToCnService) iIn;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a profile follows: 0 means null, matching what
                    // Proxy.start writes, and any other value means the profile is read through
                    // its CREATOR.
                    V2RayProfile profile = null;
                    if (data.readInt() != 0) {
                        profile = V2RayProfile.CREATOR.createFromParcel(data);
                    }
                    start(profile);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback transactions write no reply because Proxy sends them one-way
                    // with no reply Parcel.
                    registerCallback(IGoToCnCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IGoToCnCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                // This code is answered with the descriptor alone, without enforceInterface. Any
                // code not listed falls through to Binder.onTransact.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only the first non-null implementation is kept, and later calls return false and leave
         * it unchanged. Proxy falls back to it whenever transact returns false.
         */
        public static boolean setDefaultImpl(IGoToCnService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IGoToCnService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() { return this; }

        private static class Proxy implements IGoToCnService {
            /**
             * A single static fallback is shared by every Proxy instance, and setDefaultImpl sets
             * it only once.
             */
            public static IGoToCnService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) { this.mRemote = remote; }
            public IBinder asBinder() { return this.mRemote; }
            public String getInterfaceDescriptor() { return DESCRIPTOR; }

            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote did not handle the code, and only
                    // then, with a default set, is the call served locally. Otherwise
                    // readException rethrows any exception the service wrote before the int result
                    // is read.
                    if (!this.mRemote.transact(TRANSACTION_getState, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both Parcels come from Parcel.obtain and are recycled on every path,
                    // including thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void start(V2RayProfile profile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 presence flag goes ahead of the profile, which is the layout
                    // onTransact reads.
                    if (profile != null) { data.writeInt(1); profile.writeToParcel(data, 0); }
                    else { data.writeInt(0); }
                    if (!this.mRemote.transact(TRANSACTION_start, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().start(profile);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_stop, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stop();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(IGoToCnCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and
                    // IGoToCnCallback.Stub.asInterface on the receiving side turns it back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // With FLAG_ONEWAY, transact does not wait for the service, so there is no
                    // reply to read and no remote exception reaches the caller.
                    if (!this.mRemote.transact(TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void unregisterCallback(IGoToCnCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method here does nothing, and getState returns 0. asBinder returns null, so this
     * object has no binder that could be sent to another process.
     */
    class Default implements IGoToCnService {
        public IBinder asBinder() { return null; }
        public int getState() throws RemoteException { return 0; }
        public void start(V2RayProfile profile) throws RemoteException {}
        public void stop() throws RemoteException {}
        public void registerCallback(IGoToCnCallback callback) throws RemoteException {}
        public void unregisterCallback(IGoToCnCallback callback) throws RemoteException {}
    }
}
