/*
 * Defines a Binder interface with four methods. Each takes a version string, and one also takes a
 * long, and each hands back another Binder interface object. The file supplies both ends of the
 * call. Stub runs in the serving process: onTransact unpacks each request by its code and calls
 * the abstract method, then writes the returned object's binder into the reply. Proxy runs in the
 * calling process and packs the same arguments in the same order. asInterface chooses between the
 * local object and a Proxy, and a process-wide default implementation can answer calls the remote
 * side does not handle.
 */
package com.weldalia.zb.machine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.weldalia.zb.signals.ISignalApi;
import com.weldalia.zb.signals.gsl.IGslApi;
import com.weldalia.zb.uds.IUdsApi;
import com.weldalia.zb.uds.client.IUdsClientApi;

public interface IMachineService extends IInterface
{
    /**
     * Serving-side base: subclass it and implement the four methods; an instance is itself the
     * IBinder handed to clients.
     */
    public static abstract class Stub extends Binder implements IMachineService
    {

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface, as called in
            // asInterface, returns it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }


        public static IMachineService asInterface(IBinder obj)
        {
            // A null binder maps to a null interface rather than to a proxy around nothing.
            if(obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the binder is the Stub itself, so calls go straight to it with
            // no parceling; for a binder from another process queryLocalInterface yields null and
            // a new Proxy wraps it, so each such call returns a separate Proxy.
            if(iin != null && (iin instanceof IMachineService))
                return (IMachineService)iin;
            else
                return new Proxy(obj);
        }


        public IBinder asBinder()
        {
            return this;
        }


        /**
         * Runs in the serving process for each incoming call; returning true tells Binder the code
         * was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            String descriptor = DESCRIPTOR;
            switch(code)
            {
            default:
                // Codes not listed here fall to Binder's own handling.
                return super.onTransact(code, data, reply, flags);

            case INTERFACE_TRANSACTION: 
                // The standard interface query is answered with the descriptor before any token
                // check.
                reply.writeString(descriptor);
                return true;

            case TRANSACTION_getSignalInterface:
            {
                // Throws if the parcel does not start with this interface's token, which Proxy
                // writes first; the reads must then follow the order Proxy wrote: the string, then
                // the long.
                data.enforceInterface(descriptor);
                String _arg0 = data.readString();
                long _arg1 = data.readLong();
                ISignalApi _result = getSignalInterface(_arg0, _arg1);
                reply.writeNoException();
                // A null result is sent as a null binder; otherwise the object's binder is passed
                // so the caller can reach that object across processes.
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }

            case TRANSACTION_getUdsInterface:
            {
                // Same layout as the case above minus the long: token, then one string.
                data.enforceInterface(descriptor);
                String _arg0 = data.readString();
                IUdsApi _result = getUdsInterface(_arg0);
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }

            case TRANSACTION_getUdsClientInterface:
            {
                data.enforceInterface(descriptor);
                String _arg0 = data.readString();
                IUdsClientApi _result = getUdsClientInterface(_arg0);
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }

            case TRANSACTION_getGslInterface:
            {
                data.enforceInterface(descriptor);
                String _arg0 = data.readString();
                IGslApi _result = getGslInterface(_arg0);
                reply.writeNoException();
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
            }
        }

        /**
         * Token written first by every Proxy call and checked by enforceInterface; both ends must
         * agree on it exactly.
         */
        private static final String DESCRIPTOR = "com.weldalia.zb.machine.IMachineService";
        /**
         * Proxy sends these constants and onTransact switches on them, so each method's code must
         * stay unique and identical on both sides.
         */
        static final int TRANSACTION_getSignalInterface = 2;
        static final int TRANSACTION_getUdsInterface = 3;
        static final int TRANSACTION_getUdsClientInterface = 4;
        static final int TRANSACTION_getGslInterface = 5;

        /**
         * Client-side implementation that turns each method call into a blocking transact on the
         * wrapped remote binder and decodes the reply.
         */
        private static class Proxy
            implements IMachineService
        {


            public IBinder asBinder()
            {
                // Returns the wrapped remote binder, so passing this proxy onward sends the
                // original binder rather than a new one.
                return mRemote;
            }

            /**
             * Answers locally, without a round trip to the service.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public ISignalApi getSignalInterface(String interfaceVersion, long checksum)
                throws RemoteException
            {
                // Both parcels come from Android's pool and are recycled in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ISignalApi _result;
                try
                {
                    // The token must go first because the stub's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interfaceVersion);
                    _data.writeLong(checksum);
                    // The process-wide default is used only when transact returns false, meaning
                    // the remote side did not handle the call. Its result is returned as is.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSignalInterface, _data, _reply, 0);
                    if(!_status && com.weldalia.zb.machine.IMachineService.Stub.getDefaultImpl() != null)
                    {
                        return com.weldalia.zb.machine.IMachineService.Stub.getDefaultImpl().getSignalInterface(interfaceVersion, checksum);
                    }
                    // Rethrows any exception the remote side recorded in the reply; a reply
                    // written with writeNoException passes through.
                    _reply.readException();
                    // ISignalApi.Stub.asInterface turns a null binder into null, so a null result
                    // on the service side arrives here as null.
                    _result = com.weldalia.zb.signals.ISignalApi.Stub.asInterface(_reply.readStrongBinder());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public IUdsApi getUdsInterface(String interfaceVersion)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IUdsApi _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interfaceVersion);
                    // Flags 0 make this a two-way call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUdsInterface, _data, _reply, 0);
                    if(!_status && com.weldalia.zb.machine.IMachineService.Stub.getDefaultImpl() != null)
                    {
                        // As in getSignalInterface, returning here skips readException because the
                        // fallback's result takes the place of the reply.
                        return com.weldalia.zb.machine.IMachineService.Stub.getDefaultImpl().getUdsInterface(interfaceVersion);
                    }
                    _reply.readException();
                    _result = com.weldalia.zb.uds.IUdsApi.Stub.asInterface(_reply.readStrongBinder());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public IUdsClientApi getUdsClientInterface(String interfaceVersion)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IUdsClientApi _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interfaceVersion);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUdsClientInterface, _data, _reply, 0);
                    if(!_status && com.weldalia.zb.machine.IMachineService.Stub.getDefaultImpl() != null)
                    {
                        return com.weldalia.zb.machine.IMachineService.Stub.getDefaultImpl().getUdsClientInterface(interfaceVersion);
                    }
                    _reply.readException();
                    _result = com.weldalia.zb.uds.client.IUdsClientApi.Stub.asInterface(_reply.readStrongBinder());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public IGslApi getGslInterface(String interfaceVersion)
                throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IGslApi _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(interfaceVersion);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getGslInterface, _data, _reply, 0);
                    if(!_status && com.weldalia.zb.machine.IMachineService.Stub.getDefaultImpl() != null)
                    {
                        return com.weldalia.zb.machine.IMachineService.Stub.getDefaultImpl().getGslInterface(interfaceVersion);
                    }
                    _reply.readException();
                    _result = com.weldalia.zb.signals.gsl.IGslApi.Stub.asInterface(_reply.readStrongBinder());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Binder for the service object in the other process; set once by the constructor.
             */
            private IBinder mRemote;
            /**
             * Shared by every proxy of this interface in the process and read on each call whose
             * transact reports it was not handled; written only through Stub.setDefaultImpl.
             */
            public static IMachineService sDefaultImpl;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }


        /**
         * Installs the fallback at most once: after a non-null impl is set, any further call
         * throws IllegalStateException, while passing null returns false and leaves the slot empty
         * so a later call can still fill it.
         */
        public static boolean setDefaultImpl(IMachineService impl)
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

        /**
         * Returns the installed fallback, or null if none was set.
         */
        public static IMachineService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation whose methods do nothing: each getter returns null and asBinder returns null,
     * so it has no binder to send.
     */
    public static class Default
        implements IMachineService
    {

        public IBinder asBinder()
        {
            return null;
        }

        public ISignalApi getSignalInterface(String interfaceVersion, long checksum)
            throws RemoteException
        {
            return null;
        }

        public IUdsApi getUdsInterface(String interfaceVersion)
            throws RemoteException
        {
            return null;
        }

        public IUdsClientApi getUdsClientInterface(String interfaceVersion)
            throws RemoteException
        {
            return null;
        }

        public IGslApi getGslInterface(String interfaceVersion)
            throws RemoteException
        {
            return null;
        }
    }


    /**
     * On a Proxy each of these getters can throw RemoteException when the transaction itself
     * fails, and may return null when the service sends no object.
     */
    public abstract ISignalApi getSignalInterface(String interfaceVersion, long checksum)
        throws RemoteException;

    public abstract IUdsApi getUdsInterface(String interfaceVersion)
        throws RemoteException;

    public abstract IUdsClientApi getUdsClientInterface(String interfaceVersion)
        throws RemoteException;

    public abstract IGslApi getGslInterface(String interfaceVersion)
        throws RemoteException;


    public static final String VERSION = "1.0.0";
}
