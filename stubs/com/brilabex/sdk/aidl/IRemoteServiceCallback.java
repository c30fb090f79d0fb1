package com.brilabex.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in, written by hand, for the AIDL callback interface through which the Brilabex
 * navigation app reports events, sound mute changes and TTS text to this app.
 */
public interface IRemoteServiceCallback extends IInterface {

	void sendEvent(int eventId, String data) throws RemoteException;

	void soundMutex(boolean mute) throws RemoteException;

	void ttsData(String data) throws RemoteException;

	/** The service side: unpacks each call from its Parcel and runs it on this object. */
	abstract class Stub extends Binder implements IRemoteServiceCallback {
		private static final String DESCRIPTOR = "com.brilabex.sdk.aidl.IRemoteServiceCallback";

		static final int TRANSACTION_sendEvent = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_soundMutex = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_ttsData = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when the binder lives in this process, otherwise a proxy that sends each call. */
		public static IRemoteServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IRemoteServiceCallback) {
				return (IRemoteServiceCallback) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel _data, Parcel _reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				_reply.writeString(DESCRIPTOR);
				return true;
			}
			switch (code) {
			case TRANSACTION_sendEvent: {
				_data.enforceInterface(DESCRIPTOR);
				int eventId = _data.readInt();
				String data = _data.readString();
				sendEvent(eventId, data);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_soundMutex: {
				_data.enforceInterface(DESCRIPTOR);
				boolean mute = _data.readInt() != 0;
				soundMutex(mute);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_ttsData: {
				_data.enforceInterface(DESCRIPTOR);
				String data = _data.readString();
				ttsData(data);
				_reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(code, _data, _reply, flags);
			}
		}

		private static final class Proxy implements IRemoteServiceCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void sendEvent(int eventId, String data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(eventId);
					_data.writeString(data);
					remote.transact(TRANSACTION_sendEvent, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void soundMutex(boolean mute) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mute ? 1 : 0);
					remote.transact(TRANSACTION_soundMutex, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void ttsData(String data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(data);
					remote.transact(TRANSACTION_ttsData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
