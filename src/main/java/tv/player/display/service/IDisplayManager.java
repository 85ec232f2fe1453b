/*
 * A hand-written Binder interface for the display manager service. Stub.asInterface returns the
 * local implementation when the binder lives in this process and otherwise wraps the binder in
 * Proxy. Each Proxy method writes the interface token, sends a fixed transaction code, rethrows
 * any exception the service put in the reply and then reads the result. Both parcels are recycled
 * in finally blocks on every path. The token and codes must agree with those used by the service
 * side.
 */
package tv.player.display.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDisplayManager extends IInterface {
    
    abstract class Stub extends Binder implements IDisplayManager {
        public static IDisplayManager asInterface(IBinder obj) {
            // A null binder yields a null interface, which callers must be prepared for.
            if (obj == null)
                return null;
            // queryLocalInterface returns an object only when the binder is local and registered
            // under this descriptor, letting calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface("com.selnelor.android.hidisplaymanager.IHiDisplayManager");
            if (iin != null && iin instanceof IDisplayManager)
                return (IDisplayManager) iin;
            // A remote binder gets a Proxy that marshals each call into parcels.
            return new Proxy(obj);
        }

        private static class Proxy implements IDisplayManager {
            /**
             * Target of every transaction, and also what asBinder returns.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int getMode() throws RemoteException {
                // Parcels come from a pool; the finally block returns both even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The descriptor written first must match what the service side expects; these
                    // getters send no further arguments.
                    _data.writeInterfaceToken("com.selnelor.android.hidisplaymanager.IHiDisplayManager");
                    // Flag 0 makes the call synchronous, so the reply is filled by the time
                    // transact returns.
                    this.remote.transact(6, _data, _reply, 0);
                    // Rethrows any exception the service recorded in the reply before a result is
                    // read.
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public DisplayInfo getDisplayInfo() throws RemoteException {
            	  DisplayInfo displayInfo = null;
            	  Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnelor.android.hidisplaymanager.IHiDisplayManager");
                    this.remote.transact(25, _data, _reply, 0);
                    _reply.readException();
                    // A leading int says whether a DisplayInfo follows; 0 means none, and null is
                    // returned.
                    if (0 != _reply.readInt()) {
                    	// The remaining reply data is read into a DisplayInfo through its CREATOR.
                    	displayInfo = DisplayInfo.CREATOR.createFromParcel(_reply);
                    }

                    return displayInfo;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public int getColorMode() throws RemoteException {
                // Same sequence as getMode, differing only in the transaction code.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnelor.android.hidisplaymanager.IHiDisplayManager");
                    this.remote.transact(43, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
             @Override
             public int getRefreshRate() throws RemoteException {
                // Same pattern again; only the transaction code changes.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnelor.android.hidisplaymanager.IHiDisplayManager");
                    this.remote.transact(41, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public int getBacklight() throws RemoteException {
                // Same sequence as the other int getters, with its own code.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnelor.android.hidisplaymanager.IHiDisplayManager");
                    this.remote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public int getPanelType() throws RemoteException {
                // Identical marshalling to the other int getters under a different code.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selnelor.android.hidisplaymanager.IHiDisplayManager");
                    this.remote.transact(58, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
    
    /**
     * Each method may throw RemoteException when the binder call fails, for example when the
     * service process has died.
     */
    public int getMode() throws RemoteException;
    
    public int getColorMode() throws RemoteException;
    
    public DisplayInfo getDisplayInfo() throws RemoteException;
    
    public int getRefreshRate() throws RemoteException;
	
	public int getPanelType() throws RemoteException;
	
	public int getBacklight() throws RemoteException;
 }
