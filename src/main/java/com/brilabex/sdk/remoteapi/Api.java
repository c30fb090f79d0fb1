/*
 * Binds an Android app to a remote navigation service over AIDL and exposes that service's calls
 * as methods. One shared instance is created by init, which replaces any earlier one, and
 * getInstance throws until init has run. connect starts an asynchronous bind. When
 * onServiceConnected runs, it stores the service stub and registers mRemoteCallback, which routes
 * service events, sound and TTS data to the registered listeners. Until then getService throws
 * IllegalStateException, so calls must wait for the connected notification. Most queries call the
 * service and wrap a RemoteException in GeneralException. They throw GeneralException when the
 * returned Bundle holds an "exception" key, and otherwise read its "value" entry.
 */
package com.brilabex.sdk.remoteapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brilabex.sdk.aidl.IRemoteServiceCallback;
import com.brilabex.sdk.aidl.IRemoteBrilabexService;
import com.brilabex.sdk.remoteapi.callback.CallbacksManager;
import com.brilabex.sdk.remoteapi.exception.GeneralException;
import com.brilabex.sdk.remoteapi.model.ApiVersion;
import com.brilabex.sdk.remoteapi.model.NaviVersion;

public class Api {

    private static final String LOG_TAG = Api.class.getName();
    public static final String CLASS_AURA = "com.brilabex.aura.BrilabexService";
    public static final String CLASS_DRIVE = "com.brilabex.drive.BrilabexService";
    public static final String CLASS_TRUCK = "com.brilabex.aura.BrilabexService";
    public static final String INTENT_ACTION_MINIMIZE_REMOTE = "com.brilabex.intent.action.minimize_remote";
    private static final String INTENT_ACTION_BIND_BRILABEX = "com.brilabex.intent.action.BIND_REMOTE";
    /**
     * The single shared instance, written only by init and read by getInstance, both under sLock.
     */
    private static Api sInstance;
    private static final Object sLock = new Object();
    private static String mBuildSdkNum = "BA-1810";
    private static final String SDK_VERSION = "4.2.3";
    private ApiCallback mCallback;
    private OnSoundListener mSoundListener;
    private OnTtsListener mTtsListener;

    /**
     * Null before onServiceConnected and again after disconnect or onServiceDisconnected;
     * getService throws while it is null.
     */
    private IRemoteBrilabexService mService = null;
    private final Intent mBindIntent;
    private final Context mCtx;
    private boolean mDisconnected = false;
    /**
     * Holds the result of bindService and gates disconnect, so unbinding only happens after a bind
     * that the platform accepted.
     */
    private boolean mBound = false;

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            Log.d(LOG_TAG, "The service is now connected!");
            // Bound to the service, register callback.
            mService = IRemoteBrilabexService.Stub.asInterface(binder);
            // Without an ApiCallback, mRemoteCallback is never registered and no connected
            // notification is sent, so no events, sound or TTS data reach this side. mService is
            // still stored.
            if (mService != null && mCallback != null) {
                try {

                    mService.registerCallback(mRemoteCallback);
                } catch (RemoteException e) {
                    // A failed registration is only logged; the client is still told it is
                    // connected, but callbacks from the service will not arrive.
                    e.printStackTrace();
                }
                mCallback.onServiceConnected();
            }
            mDisconnected = false;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(LOG_TAG, "The connection to the service got disconnected unexpectedly!");
            if (mCallback != null) {
                mCallback.onServiceDisconnected();
            }
            // After this, disconnect() skips the unregister, since mService is null, but still
            // unbinds.
            mService = null;
        }
    };

    private IRemoteServiceCallback mRemoteCallback = new IRemoteServiceCallback.Stub() {

        @Override
        public void sendEvent(int eventId, String data) throws RemoteException {
            // Event id 2000 hands its raw data string to CallbacksManager; every other id goes to
            // the ApiCallback, if one was given.
            if (eventId == 2000) {
                CallbacksManager.getInstance()
                        .processCallback(data);
            } else {
                if (mCallback != null) {
                    mCallback.onEvent(eventId, data);
                }
            }
        }

        @Override
        public void soundMutex(boolean mute) throws RemoteException {
            // Listeners may be set before or after connecting; while a listener is null the call
            // is simply dropped.
            if (mSoundListener != null) {
                mSoundListener.onSound(mute);
            }

        }

        @Override
        public void ttsData(String data) throws RemoteException {
            if (mTtsListener != null) {
                mTtsListener.onTts(data);
            }

        }

    };

    private Api(Context context, String aPackage, String aClass, ApiCallback callback)
    {
        mCtx = context;
        // The explicit package and class name pick the component, so the bind targets exactly that
        // service; the same intent is reused by stopBrilabexService.
        mBindIntent = new Intent(INTENT_ACTION_BIND_BRILABEX);
        mBindIntent.setClassName(aPackage, aClass);
        mCallback = callback;
    }

    /**
     * Each call builds a new instance and replaces the shared one; an earlier instance is dropped
     * as it is, with its binding still held by whatever references it.
     */
    public static Api init(Context context, String aPackage, String aClass, ApiCallback callback)
    {
        synchronized ( sLock ) {
            sInstance = new Api(context, aPackage, aClass, callback);
            return sInstance;
        }
    }

    public static Api getInstance()
    {
        synchronized ( sLock ) {
            if ( sInstance == null ) {
                throw new IllegalStateException("Api class was not instanciated, call init(..) first");
            }
            return sInstance;
        }
    }

    /**
     * Package-private so other classes in this package can reach the service stub; it throws
     * rather than returning null when not connected.
     */
    IRemoteBrilabexService getService()
    {
        if ( mService == null ) {
            throw new IllegalStateException("You are not connected to service, call connect() first.");
        }
        return mService;
    }

    public void setSoundMutex(boolean on) throws RemoteException
    {
        if ( getInstance().getService() != null ) {
            getInstance().getService().soundMutex(on);
        }
    }

    public void setOnSoundListener(OnSoundListener listener)
    {
        mSoundListener = listener;
    }

    public void setOnTtsListener(OnTtsListener listener)
    {
        mTtsListener = listener;
    }

    public void connect()
    {
        // bindService returns false when no matching service is found, leaving mBound false so
        // that disconnect does nothing. BIND_AUTO_CREATE starts the service if needed. mService is
        // filled in later on the main thread by onServiceConnected, so calling show or any query
        // right after connect throws IllegalStateException.
        mBound = mCtx.bindService(mBindIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect()
    {
        // The mBound check keeps a second disconnect() from unbinding twice. unbindService
        // rejects an unbound connection with IllegalArgumentException.
        if ( mBound ) {
            if ( mService != null ) {
                try {
                    // Unregistering happens first, while the stub is still held, so the service
                    // stops sending to mRemoteCallback before the binding ends.
                    mService.unregisterCallback(mRemoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCtx.unbindService(mConnection);
            mBound = false;
            mDisconnected = true;
            mService = null;
        }
    }

    public void show(boolean freeze) throws RemoteException
    {
        getInstance().getService().startNavi(freeze);
    }

    public void bringApplicationToBackground()
    {
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_MINIMIZE_REMOTE);
        // The broadcast names no package, so any receiver registered for this action receives it.
        mCtx.sendBroadcast(intent);
    }

    public boolean isAppRunning() throws RemoteException
    {
        return getInstance().getService().isAppRunning();
    }

    /**
     * Static, so it goes through getInstance and needs init plus a live connection; a reply
     * without a "value" entry reads as false.
     */
    public static boolean isApplicationRunning(int appID) throws GeneralException
    {
        Bundle bundle = new Bundle();
        try {
            bundle = getInstance().getService().isApplicationRunning(appID);
        } catch (RemoteException e) {
            throw new GeneralException(e);
        }
        if ( bundle.containsKey("exception") ) {
            throw new GeneralException(bundle);
        }
        return bundle.getBoolean("value");
    }

    public static void endApplication(int appID) throws GeneralException
    {
        Bundle bundle = new Bundle();
        try {
            bundle = getInstance().getService().endApplication(appID);
        } catch (RemoteException r) {
            // ignored: a failed remote call counts as ended
        }
        if ( bundle.containsKey("exception") ) {
            throw new GeneralException(bundle);
        }
    }

    public static boolean isApplicationInForeground(int appID) throws GeneralException
    {
        Bundle bundle = new Bundle();
        try {
            bundle = getInstance().getService().isApplicationInForeground(appID);
        } catch (RemoteException e) {
            throw new GeneralException(e);
        }
        if ( bundle.containsKey("exception") ) {
            throw new GeneralException(bundle);
        }
        return bundle.getBoolean("value");
    }

    /**
     * Stops Brilabex Service from outside.
     */
    public void stopBrilabexService()
    {
        // Uses the same intent as the bind; a service this client still has bound with
        // BIND_AUTO_CREATE keeps running until it is unbound.
        mCtx.stopService(mBindIntent);
    }

    public static String getUniqueDeviceId(int type) throws GeneralException
    {
        Bundle bundle = new Bundle();
        try {
            bundle = getInstance().getService().getUniqueDeviceId(type);
        } catch (RemoteException e) {
            throw new GeneralException(e);
        }
        if ( bundle.containsKey("exception") ) {
            throw new GeneralException(bundle);
        }

        // A Bundle without a "value" entry yields null here.
        return bundle.getString("value");
    }

    public static String getMapVersion(String mapFileName, int mapType) throws GeneralException
    {
        Bundle bundle = new Bundle();
        try {
            bundle = getInstance().getService().getMapVersion(mapFileName, mapType);
        } catch (RemoteException e) {
            throw new GeneralException(e);
        }
        if ( bundle.containsKey("exception") ) {
            throw new GeneralException(bundle);
        }
        return bundle.getString("value");
    }

    public static NaviVersion getApplicationVersion(int appID) throws GeneralException
    {
        Bundle bundle = new Bundle();
        try {
            bundle = getInstance().getService().getApplicationVersion(appID);
        } catch (RemoteException e) {
            throw new GeneralException(e);
        }
        if ( bundle.containsKey("exception") ) {
            throw new GeneralException(bundle);
        }
        // The service must return at least two strings, passed to NaviVersion in index order; for
        // example {"a", "b"} gives NaviVersion("a", "b").
        String[] values = bundle.getStringArray("value");
        return new NaviVersion(values[0], values[1]);
    }

    public static ApiVersion getSdkVersion()
    {
        // Answered locally from the two fields, so it works before init and without a connection.
        return new ApiVersion(mBuildSdkNum, SDK_VERSION);
    }

    public static String importFile(String fromPath, String filename, boolean delete)
    {
        try {
            // Unlike the other queries, a RemoteException yields null instead of an exception;
            // IllegalStateException from getInstance or getService still propagates.
            return getInstance().getService().importFile(fromPath, filename, delete);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String selfTest(String type, int size) throws GeneralException
    {
        Bundle bundle;
        try {
            // Uses this instance's service directly rather than the shared one, so it works on
            // whichever instance it is called on, as long as that instance is connected.
            bundle = getService().selfTest(type, size);
        } catch (RemoteException e) {
            throw new GeneralException(e);
        }
        if ( bundle.containsKey("exception") ) {
            throw new GeneralException(bundle);
        }
        return bundle.getString("value");
    }

    /**
     * No-op; the callback is registered when the service connects.
     */
    @Deprecated
    public void registerCallback() throws RemoteException
    {
    }

    /**
     * No-op; the callback is unregistered in disconnect().
     */
    @Deprecated
    public void unregisterCallback() throws RemoteException
    {
    }

}
