/*
 * Defines a one-method Binder interface that carries a state value and a message between
 * processes. Stub is the receiving side: it registers itself under DESCRIPTOR and unpacks
 * transaction 1 into stateChanged. asInterface returns the local object when the binder belongs to
 * this process, and otherwise wraps the binder in a Proxy, which parcels the arguments and sends
 * them one-way. A process-wide default implementation can be registered once, and the Proxy uses
 * it when a transaction reports failure.
 */
package com.cyrovel.video;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGoToCnCallback extends IInterface {
    abstract class Stub extends Binder implements IGoToCnCallback {
        private static final String DESCRIPTOR = "com.cyrovel.video.IGoToCnCallback";

        /**
         * Proxy sends this code and onTransact matches on it, so both sides must use the same
         * value.
         */
        static final int TRANSACTION_stateChanged = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object for callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGoToCnCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // No matching local object means the binder is remote, so calls go through a Proxy.
            if (iin == null || !(iin instanceof IGoToCnCallback)) {
                return new Proxy(obj);
            }
            return (IGoToCnCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // This is the standard descriptor query; answering with DESCRIPTOR lets a
                    // client check which interface the binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_stateChanged: {
                    // Rejects parcels whose leading interface token is not DESCRIPTOR, which the
                    // Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Arguments are read in the order the Proxy wrote them: the int, then the
                    // String.
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.stateChanged(_arg0, _arg1);
                    // No reply is written, because the Proxy sends this call one-way.
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGoToCnCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void stateChanged(int stateValue, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(stateValue);
                    _data.writeString(message);
                    // With FLAG_ONEWAY, transact returns without waiting for the receiver, so no
                    // reply parcel is passed and exceptions in the receiver's stateChanged do not
                    // come back.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stateChanged, _data, null, FLAG_ONEWAY);
                    // A false status sends the same call to the registered default implementation,
                    // if one exists.
                    if (!_status && IGoToCnCallback.Stub.getDefaultImpl() != null) {
                        IGoToCnCallback.Stub.getDefaultImpl().stateChanged(stateValue, message);
                        return;
                    }
                } finally {
                    // The request parcel is recycled whether or not the transaction throws.
                    _data.recycle();
                }
            }

            public static IGoToCnCallback sDefaultImpl;
        }

        public static boolean setDefaultImpl(IGoToCnCallback impl) {
            // Only the first non-null implementation is kept; later calls return false and change
            // nothing.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IGoToCnCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    void stateChanged(int stateValue, String message) throws RemoteException;

    /**
     * A no-op implementation with no binder, for use where a default is wanted.
     */
    class Default implements IGoToCnCallback {

        @Override
        public void stateChanged(int stateValue, String message) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
