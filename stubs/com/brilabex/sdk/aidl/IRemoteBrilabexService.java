package com.brilabex.sdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in, written by hand, for the AIDL interface of the Brilabex navigation app's remote
 * service (the .aidl file and its generated code are not in the tree, and Maven has no aidl step).
 * Calls answer with a Bundle that holds "value", or "exception" on failure.
 */
public interface IRemoteBrilabexService extends IInterface {

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	void soundMutex(boolean on) throws RemoteException;

	void startNavi(boolean freeze) throws RemoteException;

	boolean isAppRunning() throws RemoteException;

	Bundle isApplicationRunning(int appId) throws RemoteException;

	Bundle endApplication(int appId) throws RemoteException;

	Bundle isApplicationInForeground(int appId) throws RemoteException;

	Bundle getUniqueDeviceId(int type) throws RemoteException;

	Bundle getMapVersion(String mapFileName, int mapType) throws RemoteException;

	Bundle getApplicationVersion(int appId) throws RemoteException;

	String importFile(String fromPath, String filename, boolean delete) throws RemoteException;

	Bundle selfTest(String type, int size) throws RemoteException;

	Bundle changeApplicationOptions(Bundle options, int appId) throws RemoteException;

	Bundle addItinerary(Bundle[] points, String routeId, int carRoute) throws RemoteException;

	Bundle addJsonItinerary(String routeId, String json, int carRoute) throws RemoteException;

	Bundle setRoute(String routeId, int typeOfRoute, int owner) throws RemoteException;

	Bundle addEntryToItinerary(String routeId, Bundle point, int position, int owner) throws RemoteException;

	Bundle deleteEntryInItinerary(String routeId, int position, int owner) throws RemoteException;

	Bundle deleteItinerary(String routeId, int owner) throws RemoteException;

	Bundle[] getItineraryList(String routeId, int owner) throws RemoteException;

	Bundle skipNextWaypoint(int owner) throws RemoteException;

	Bundle optimizeRoute(int routeId) throws RemoteException;

	Bundle calculateRoute(String routeRequest, int routeDescription) throws RemoteException;

	/** The service side: unpacks each call from its Parcel and runs it on this object. */
	abstract class Stub extends Binder implements IRemoteBrilabexService {
		private static final String DESCRIPTOR = "com.brilabex.sdk.aidl.IRemoteBrilabexService";

		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_soundMutex = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_startNavi = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_isAppRunning = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_isApplicationRunning = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_endApplication = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_isApplicationInForeground = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getUniqueDeviceId = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getMapVersion = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getApplicationVersion = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_importFile = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_selfTest = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_changeApplicationOptions = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_addItinerary = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_addJsonItinerary = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_setRoute = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_addEntryToItinerary = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_deleteEntryInItinerary = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_deleteItinerary = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_getItineraryList = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_skipNextWaypoint = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_optimizeRoute = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_calculateRoute = IBinder.FIRST_CALL_TRANSACTION + 23;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when the binder lives in this process, otherwise a proxy that sends each call. */
		public static IRemoteBrilabexService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IRemoteBrilabexService) {
				return (IRemoteBrilabexService) local;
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
			case TRANSACTION_registerCallback: {
				_data.enforceInterface(DESCRIPTOR);
				IRemoteServiceCallback callback = IRemoteServiceCallback.Stub.asInterface(_data.readStrongBinder());
				registerCallback(callback);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				_data.enforceInterface(DESCRIPTOR);
				IRemoteServiceCallback callback = IRemoteServiceCallback.Stub.asInterface(_data.readStrongBinder());
				unregisterCallback(callback);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_soundMutex: {
				_data.enforceInterface(DESCRIPTOR);
				boolean on = _data.readInt() != 0;
				soundMutex(on);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_startNavi: {
				_data.enforceInterface(DESCRIPTOR);
				boolean freeze = _data.readInt() != 0;
				startNavi(freeze);
				_reply.writeNoException();
				return true;
			}
			case TRANSACTION_isAppRunning: {
				_data.enforceInterface(DESCRIPTOR);
				boolean result = isAppRunning();
				_reply.writeNoException();
				_reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_isApplicationRunning: {
				_data.enforceInterface(DESCRIPTOR);
				int appId = _data.readInt();
				Bundle result = isApplicationRunning(appId);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_endApplication: {
				_data.enforceInterface(DESCRIPTOR);
				int appId = _data.readInt();
				Bundle result = endApplication(appId);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_isApplicationInForeground: {
				_data.enforceInterface(DESCRIPTOR);
				int appId = _data.readInt();
				Bundle result = isApplicationInForeground(appId);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getUniqueDeviceId: {
				_data.enforceInterface(DESCRIPTOR);
				int type = _data.readInt();
				Bundle result = getUniqueDeviceId(type);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getMapVersion: {
				_data.enforceInterface(DESCRIPTOR);
				String mapFileName = _data.readString();
				int mapType = _data.readInt();
				Bundle result = getMapVersion(mapFileName, mapType);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getApplicationVersion: {
				_data.enforceInterface(DESCRIPTOR);
				int appId = _data.readInt();
				Bundle result = getApplicationVersion(appId);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_importFile: {
				_data.enforceInterface(DESCRIPTOR);
				String fromPath = _data.readString();
				String filename = _data.readString();
				boolean delete = _data.readInt() != 0;
				String result = importFile(fromPath, filename, delete);
				_reply.writeNoException();
				_reply.writeString(result);
				return true;
			}
			case TRANSACTION_selfTest: {
				_data.enforceInterface(DESCRIPTOR);
				String type = _data.readString();
				int size = _data.readInt();
				Bundle result = selfTest(type, size);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_changeApplicationOptions: {
				_data.enforceInterface(DESCRIPTOR);
				Bundle options = _data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_data) : null;
				int appId = _data.readInt();
				Bundle result = changeApplicationOptions(options, appId);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_addItinerary: {
				_data.enforceInterface(DESCRIPTOR);
				Bundle[] points = _data.createTypedArray(Bundle.CREATOR);
				String routeId = _data.readString();
				int carRoute = _data.readInt();
				Bundle result = addItinerary(points, routeId, carRoute);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_addJsonItinerary: {
				_data.enforceInterface(DESCRIPTOR);
				String routeId = _data.readString();
				String json = _data.readString();
				int carRoute = _data.readInt();
				Bundle result = addJsonItinerary(routeId, json, carRoute);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setRoute: {
				_data.enforceInterface(DESCRIPTOR);
				String routeId = _data.readString();
				int typeOfRoute = _data.readInt();
				int owner = _data.readInt();
				Bundle result = setRoute(routeId, typeOfRoute, owner);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_addEntryToItinerary: {
				_data.enforceInterface(DESCRIPTOR);
				String routeId = _data.readString();
				Bundle point = _data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_data) : null;
				int position = _data.readInt();
				int owner = _data.readInt();
				Bundle result = addEntryToItinerary(routeId, point, position, owner);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_deleteEntryInItinerary: {
				_data.enforceInterface(DESCRIPTOR);
				String routeId = _data.readString();
				int position = _data.readInt();
				int owner = _data.readInt();
				Bundle result = deleteEntryInItinerary(routeId, position, owner);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_deleteItinerary: {
				_data.enforceInterface(DESCRIPTOR);
				String routeId = _data.readString();
				int owner = _data.readInt();
				Bundle result = deleteItinerary(routeId, owner);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getItineraryList: {
				_data.enforceInterface(DESCRIPTOR);
				String routeId = _data.readString();
				int owner = _data.readInt();
				Bundle[] result = getItineraryList(routeId, owner);
				_reply.writeNoException();
				_reply.writeTypedArray(result, 0);
				return true;
			}
			case TRANSACTION_skipNextWaypoint: {
				_data.enforceInterface(DESCRIPTOR);
				int owner = _data.readInt();
				Bundle result = skipNextWaypoint(owner);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_optimizeRoute: {
				_data.enforceInterface(DESCRIPTOR);
				int routeId = _data.readInt();
				Bundle result = optimizeRoute(routeId);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_calculateRoute: {
				_data.enforceInterface(DESCRIPTOR);
				String routeRequest = _data.readString();
				int routeDescription = _data.readInt();
				Bundle result = calculateRoute(routeRequest, routeDescription);
				_reply.writeNoException();
				if (result != null) {
					_reply.writeInt(1);
					result.writeToParcel(_reply, 0);
				} else {
					_reply.writeInt(0);
				}
				return true;
			}
			default:
				return super.onTransact(code, _data, _reply, flags);
			}
		}

		private static final class Proxy implements IRemoteBrilabexService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void soundMutex(boolean on) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(on ? 1 : 0);
					remote.transact(TRANSACTION_soundMutex, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startNavi(boolean freeze) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(freeze ? 1 : 0);
					remote.transact(TRANSACTION_startNavi, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isAppRunning() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_isAppRunning, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle isApplicationRunning(int appId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					remote.transact(TRANSACTION_isApplicationRunning, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle endApplication(int appId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					remote.transact(TRANSACTION_endApplication, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle isApplicationInForeground(int appId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					remote.transact(TRANSACTION_isApplicationInForeground, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle getUniqueDeviceId(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					remote.transact(TRANSACTION_getUniqueDeviceId, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle getMapVersion(String mapFileName, int mapType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(mapFileName);
					_data.writeInt(mapType);
					remote.transact(TRANSACTION_getMapVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle getApplicationVersion(int appId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appId);
					remote.transact(TRANSACTION_getApplicationVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String importFile(String fromPath, String filename, boolean delete) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(fromPath);
					_data.writeString(filename);
					_data.writeInt(delete ? 1 : 0);
					remote.transact(TRANSACTION_importFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle selfTest(String type, int size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					_data.writeInt(size);
					remote.transact(TRANSACTION_selfTest, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle changeApplicationOptions(Bundle options, int appId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (options != null) {
						_data.writeInt(1);
						options.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(appId);
					remote.transact(TRANSACTION_changeApplicationOptions, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle addItinerary(Bundle[] points, String routeId, int carRoute) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedArray(points, 0);
					_data.writeString(routeId);
					_data.writeInt(carRoute);
					remote.transact(TRANSACTION_addItinerary, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle addJsonItinerary(String routeId, String json, int carRoute) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(routeId);
					_data.writeString(json);
					_data.writeInt(carRoute);
					remote.transact(TRANSACTION_addJsonItinerary, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle setRoute(String routeId, int typeOfRoute, int owner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(routeId);
					_data.writeInt(typeOfRoute);
					_data.writeInt(owner);
					remote.transact(TRANSACTION_setRoute, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle addEntryToItinerary(String routeId, Bundle point, int position, int owner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(routeId);
					if (point != null) {
						_data.writeInt(1);
						point.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(position);
					_data.writeInt(owner);
					remote.transact(TRANSACTION_addEntryToItinerary, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle deleteEntryInItinerary(String routeId, int position, int owner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(routeId);
					_data.writeInt(position);
					_data.writeInt(owner);
					remote.transact(TRANSACTION_deleteEntryInItinerary, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle deleteItinerary(String routeId, int owner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(routeId);
					_data.writeInt(owner);
					remote.transact(TRANSACTION_deleteItinerary, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle[] getItineraryList(String routeId, int owner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(routeId);
					_data.writeInt(owner);
					remote.transact(TRANSACTION_getItineraryList, _data, _reply, 0);
					_reply.readException();
					return _reply.createTypedArray(Bundle.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle skipNextWaypoint(int owner) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(owner);
					remote.transact(TRANSACTION_skipNextWaypoint, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle optimizeRoute(int routeId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(routeId);
					remote.transact(TRANSACTION_optimizeRoute, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle calculateRoute(String routeRequest, int routeDescription) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(routeRequest);
					_data.writeInt(routeDescription);
					remote.transact(TRANSACTION_calculateRoute, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
