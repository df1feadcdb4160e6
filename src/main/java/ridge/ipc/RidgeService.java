/*
 * Declares a Binder interface to a system service, together with a client proxy that turns each
 * call into a Parcel transaction. Each proxy method writes the interface token, then its arguments
 * in a fixed order. It then makes a blocking transact with the method's code and calls
 * readException before reading any result. Booleans travel as ints, 1 or 0, and any non-zero reply
 * counts as true. The transaction codes and the descriptor must match what the service expects, or
 * calls reach the wrong handler or are rejected.
 */
package ridge.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.norlelin.hondamaster.bean.CarData;

/**
 * Main service interface to Ridge.
 */
public interface RidgeService extends IInterface {
	/**
	 * Abstract base that holds the proxy class, the transaction codes and the interface
	 * descriptor.
	 */
	public static abstract class RidgeServiceStub extends Binder implements
			RidgeService {
		/**
		 * Client-side proxy that forwards calls to the remote service over
		 * Binder IPC.
		 */
		public static class Proxy implements RidgeService {
			/**
			 * The binder every call is sent through; asBinder returns it unchanged.
			 */
			public IBinder remote;
			
			/**
			 * The descriptor is not checked here. MyApplication only builds a proxy after
			 * queryLocalInterface finds no in-process object.
			 */
			public Proxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return remote;
			}
			
			@Override
			public int getState() throws RemoteException {
				// Parcels come from a shared pool. The finally block recycles both of them even
				// when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int ret = 0;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes a two-way call, so it blocks until the service has filled the
					// reply.
					remote.transact(TRANSACTION_getState, data, reply, 0);
					// The reply starts with an exception header, so it must be read before any
					// result. A remote failure is rethrown here as an exception.
					reply.readException();
					ret = reply.readInt();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}
			
			@Override
			public boolean isEnabled(int option) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					// Arguments follow the token in the order the service reads them.
					data.writeInt(option);
					remote.transact(TRANSACTION_isEnabled, data, reply, 0);
					reply.readException();
					// Any non-zero int counts as true.
					ret = reply.readInt() != 0;
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}
			
			@Override
			public void setOption(boolean disabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					// true is sent as 1 and false as 0.
					data.writeInt(disabled ? 1 : 0);
					remote.transact(TRANSACTION_setOption, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void reset() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_reset, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void activate() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_activate, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setMode(boolean nightMode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(nightMode ? 1 : 0);
					remote.transact(TRANSACTION_setMode, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean applyMode(boolean nightMode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(nightMode ? 1 : 0);
					remote.transact(TRANSACTION_applyMode, data, reply, 0);
					reply.readException();
					// The reply carries the result as an int, and only 0 maps to false.
					ret = reply.readInt() != 0;
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}
			
			@Override
			public boolean isReady() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isReady, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}
			
			@Override
			public int getVersion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				// This initial 1 is only a placeholder. A failed call throws, so the method never
				// returns it.
				int ret = 1;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getVersion, data, reply, 0);
					reply.readException();
					ret = reply.readInt();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}
			
			@Override
			public void connect() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_connect, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public String getProperty(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String ret = null;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					// writeString accepts null. The result read back may also be null.
					data.writeString(key);
					remote.transact(TRANSACTION_getProperty, data, reply, 0);
					reply.readException();
					ret = reply.readString();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}
			
			@Override
			public boolean checkFeature(int feature) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(feature);
					remote.transact(TRANSACTION_checkFeature, data, reply, 0);
					reply.readException();
					ret = reply.readInt() != 0;
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}
			
			@Override
			public CarData getCarData() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				CarData cardata = null;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getCarData, data, reply, 0);
					reply.readException();

					// A non-zero marker means the car data follows in the reply
					if (reply.readInt() != 0)
						cardata = CarData.CREATOR.createFromParcel(reply);
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return cardata;
			}
			
			@Override
			public void setRange(int min, int max) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					// The order min, then max is part of the wire format.
					data.writeInt(min);
					data.writeInt(max);
					remote.transact(TRANSACTION_setRange, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setLevel(int lvl) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(lvl);
					remote.transact(TRANSACTION_setLevel, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void requestDisplay(int displayId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(displayId);
					remote.transact(TRANSACTION_requestDisplay, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void releaseDisplay() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_releaseDisplay, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setAudioEnabled(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					// Encoded like every other boolean argument, as 1 or 0.
					data.writeInt(enabled ? 1 : 0);
					remote.transact(TRANSACTION_setAudioEnabled, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public int getCurrentIndex() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int ret = 0;
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getCurrentIndex, data, reply, 0);
					reply.readException();
					// The index is returned exactly as the service sent it; no range check is made
					// here.
					ret = reply.readInt();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
				
				return ret;
			}
			
			@Override
			public void sendCommand(int command) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(command);
					remote.transact(TRANSACTION_sendCommand, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void switchTo(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					remote.transact(TRANSACTION_switchTo, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setPlaying(boolean playing) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					// Make a call to the remote service
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(playing ? 1 : 0);
					remote.transact(TRANSACTION_setPlaying, data, reply, 0);
					reply.readException();
				} finally {
					// Cleanup
					reply.recycle();
					data.recycle();
				}
			}
		}
		
		/**
		 * Each code is an offset from FIRST_CALL_TRANSACTION and must match the service's
		 * numbering. The offsets range from 0 to 22, no offset repeats, and 20 is not assigned.
		 * They are not in declaration order.
		 */
		static final int TRANSACTION_connect = (Binder.FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_getState = (Binder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getProperty = (Binder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_isEnabled = (Binder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getVersion = (Binder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_isReady = (Binder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_applyMode = (Binder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_reset = (Binder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_setMode = (Binder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_checkFeature = (Binder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_setOption = (Binder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_activate = (Binder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_getCarData = (Binder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_setRange = (Binder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_setLevel = (Binder.FIRST_CALL_TRANSACTION + 18);
		// Codes of the display, audio and source calls, on offsets the calls above leave free
		static final int TRANSACTION_requestDisplay = (Binder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_releaseDisplay = (Binder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setAudioEnabled = (Binder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getCurrentIndex = (Binder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_sendCommand = (Binder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_switchTo = (Binder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_setPlaying = (Binder.FIRST_CALL_TRANSACTION + 19);
		
		/**
		 * Must equal the string used with queryLocalInterface in MyApplication, and the token each
		 * proxy method writes first.
		 */
		static final String DESCRIPTOR = "cn.norlelin.ridge.IRidgeService";
	}
	
	/**
	 * Every method can throw RemoteException, for example when the service process dies during a
	 * call.
	 */
	public void activate() throws RemoteException;
	public boolean applyMode(boolean nightMode) throws RemoteException;
	public boolean checkFeature(int feature) throws RemoteException;
	public void connect() throws RemoteException;
	public CarData getCarData() throws RemoteException;
	public int getState() throws RemoteException;
	public int getVersion() throws RemoteException;
	public void setRange(int min, int max) throws RemoteException;
	public boolean isEnabled(int option) throws RemoteException;
	public boolean isReady() throws RemoteException;
	public void reset() throws RemoteException;
	public void setOption(boolean disabled) throws RemoteException;
	public void setLevel(int hudlvl) throws RemoteException;
	public void setMode(boolean nightMode) throws RemoteException;
	public String getProperty(String key) throws RemoteException;
	public void requestDisplay(int displayId) throws RemoteException;
	public void releaseDisplay() throws RemoteException;
	public void setAudioEnabled(boolean enabled) throws RemoteException;
	public int getCurrentIndex() throws RemoteException;
	public void sendCommand(int command) throws RemoteException;
	public void switchTo(int index) throws RemoteException;
	public void setPlaying(boolean playing) throws RemoteException;
}
