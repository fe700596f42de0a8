/*
 * Defines a Binder interface for reading and sending signals by integer id and for registering
 * listeners over a set of ids, and supplies both ends of the call. Proxy turns each call into a
 * transact, and Stub.onTransact decodes it in the serving process and calls the abstract method.
 * SignalData values cross the boundary behind an int presence flag: 1 followed by the object, or 0
 * for null. Only sendSignal is one-way, so it returns without waiting and carries no reply. A
 * process-wide default implementation handles calls the remote side does not accept.
 */
package com.weldalia.zb.signals;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISignalApi extends IInterface
{
    public static abstract class Stub extends Binder implements ISignalApi
    {

        public Stub()
        {
            // Registering under DESCRIPTOR lets asInterface hand back this object itself to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISignalApi asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            // Returns null for null, this Stub for a same-process binder, and otherwise a new
            // Proxy around the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && (iin instanceof ISignalApi))
                return (ISignalApi)iin;
            else
                return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            String descriptor = DESCRIPTOR;
            switch(code)
            {
            default:
                // Unlisted codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);

            case INTERFACE_TRANSACTION: 
                reply.writeString(descriptor);
                return true;

            case TRANSACTION_sendSignal:
            {
                data.enforceInterface(descriptor);
                int _arg0 = data.readInt();
                SignalData _arg1;
                // Presence flag written by Proxy.sendSignal: a nonzero flag means a SignalData
                // follows, while a flag of 0 gives the implementation a null signalData.
                if(0 != data.readInt())
                    _arg1 = SignalData.CREATOR.createFromParcel(data);
                else
                    _arg1 = null;
                // One-way request, so nothing is written to the reply, not even writeNoException.
                sendSignal(_arg0, _arg1);
                return true;
            }

            case TRANSACTION_getSignalValue:
            {
                data.enforceInterface(descriptor);
                int _arg0 = data.readInt();
                SignalData _result = getSignalValue(_arg0);
                // Reply order, mirrored by Proxy.getSignalValue: exception header, presence flag,
                // then the SignalData fields.
                reply.writeNoException();
                if(_result != null)
                {
                    reply.writeInt(1);
                    // The return-value flag tells writeToParcel that the object is being sent as a
                    // method result.
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    reply.writeInt(0);
                }
                return true;
            }

            case TRANSACTION_registerSignalReceivedListener:
            {
                data.enforceInterface(descriptor);
                // The listener arrives as a binder and is rewrapped; the id list is read after it,
                // matching the order Proxy wrote them.
                ISignalReceivedListener _arg0 = com.weldalia.zb.signals.ISignalReceivedListener.Stub.asInterface(data.readStrongBinder());
                // A null array sent with writeIntArray comes back as null here, and an empty one
                // as a zero-length array.
                int[] _arg1 = data.createIntArray();
                registerSignalReceivedListener(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_unregisterSignalReceivedListener:
            {
                data.enforceInterface(descriptor);
                ISignalReceivedListener _arg0 = com.weldalia.zb.signals.ISignalReceivedListener.Stub.asInterface(data.readStrongBinder());
                unregisterSignalReceivedListener(_arg0);
                reply.writeNoException();
                return true;
            }
            }
        }

        /**
         * Interface token; Proxy writes it first and enforceInterface checks it on each request.
         */
        private static final String DESCRIPTOR = "com.weldalia.zb.signals.ISignalApi";
        /**
         * Codes used both by the Proxy transact calls and by the onTransact switch; each method
         * needs its own.
         */
        static final int TRANSACTION_sendSignal = 2;
        static final int TRANSACTION_getSignalValue = 3;
        static final int TRANSACTION_registerSignalReceivedListener = 4;
        static final int TRANSACTION_unregisterSignalReceivedListener = 5;

        /**
         * Client side: each method packs its arguments into a pooled parcel and transacts on the
         * remote binder, and every method except sendSignal then unpacks the reply.
         */
        private static class Proxy
            implements ISignalApi
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void sendSignal(int signalId, SignalData signalData)
                throws RemoteException
            {
                // Only a request parcel is needed, since a one-way transaction gets no reply.
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(signalId);
                    if(signalData != null)
                    {
                        _data.writeInt(1);
                        signalData.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    // one-way call, no reply parcel
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendSignal, _data, null, IBinder.FLAG_ONEWAY);
                    // No reply comes back, so readException is never called here; only a false
                    // status with a fallback installed reroutes the call to the default
                    // implementation.
                    if(_status || com.weldalia.zb.signals.ISignalApi.Stub.getDefaultImpl() == null)
                    {
                        return;
                    }
                    com.weldalia.zb.signals.ISignalApi.Stub.getDefaultImpl().sendSignal(signalId, signalData);
                }
                finally
                {
                    _data.recycle();
                }
            }

            public SignalData getSignalValue(int signalId)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SignalData _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(signalId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSignalValue, _data, _reply, 0);
                    // The default is used only when the remote side did not handle the call.
                    if(!_status && com.weldalia.zb.signals.ISignalApi.Stub.getDefaultImpl() != null)
                    {
                        return com.weldalia.zb.signals.ISignalApi.Stub.getDefaultImpl().getSignalValue(signalId);
                    }
                    _reply.readException();
                    // Reads the presence flag the stub wrote; 0 yields null without reading any
                    // further.
                    if(0 != _reply.readInt())
                        _result = SignalData.CREATOR.createFromParcel(_reply);
                    else
                        _result = null;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void registerSignalReceivedListener(ISignalReceivedListener listener, int[] signalIds)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; otherwise its binder goes across,
                    // which lets the service call back into this process.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeIntArray(signalIds);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerSignalReceivedListener, _data, _reply, 0);
                    if(!_status && com.weldalia.zb.signals.ISignalApi.Stub.getDefaultImpl() != null)
                    {
                        // The fallback runs in place of the remote call, and the return skips
                        // readException because no reply was written.
                        com.weldalia.zb.signals.ISignalApi.Stub.getDefaultImpl().registerSignalReceivedListener(listener, signalIds);
                        return;
                    }
                    // Surfaces any exception the service reported for the registration.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterSignalReceivedListener(ISignalReceivedListener listener)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterSignalReceivedListener, _data, _reply, 0);
                    if(!_status && com.weldalia.zb.signals.ISignalApi.Stub.getDefaultImpl() != null)
                    {
                        com.weldalia.zb.signals.ISignalApi.Stub.getDefaultImpl().unregisterSignalReceivedListener(listener);
                        return;
                    }
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            private IBinder mRemote;
            /**
             * Fallback shared by every ISignalApi proxy in the process; set only through
             * Stub.setDefaultImpl.
             */
            public static ISignalApi sDefaultImpl;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }


        /**
         * Accepts one non-null fallback for the life of the process: a second one throws
         * IllegalStateException, while null returns false and changes nothing.
         */
        public static boolean setDefaultImpl(ISignalApi impl)
        {
            if(Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if(impl != null)
            {
                Proxy.sDefaultImpl = impl;
                return true;
            } else
            {
                return false;
            }
        }

        public static ISignalApi getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: the void methods do nothing, getSignalValue returns null, and asBinder
     * gives null.
     */
    public static class Default
        implements ISignalApi
    {

        public IBinder asBinder()
        {
            return null;
        }

        public void sendSignal(int signalId, SignalData signalData)
            throws RemoteException
        {
        }

        public SignalData getSignalValue(int signalId)
            throws RemoteException
        {
            return null;
        }

        public void registerSignalReceivedListener(ISignalReceivedListener listener, int[] signalIds)
            throws RemoteException
        {
        }

        public void unregisterSignalReceivedListener(ISignalReceivedListener listener)
            throws RemoteException
        {
        }
    }


    public abstract void sendSignal(int signalId, SignalData signalData)
        throws RemoteException;

    /**
     * Returns null when the service produced no value; on a Proxy it throws RemoteException if the
     * transaction fails.
     */
    public abstract SignalData getSignalValue(int signalId)
        throws RemoteException;

    public abstract void registerSignalReceivedListener(ISignalReceivedListener listener, int[] signalIds)
        throws RemoteException;

    public abstract void unregisterSignalReceivedListener(ISignalReceivedListener listener)
        throws RemoteException;
}
