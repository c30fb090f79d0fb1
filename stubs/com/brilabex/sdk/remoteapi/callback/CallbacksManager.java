package com.brilabex.sdk.remoteapi.callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (the SDK's own source is not in the tree): hands the data of callback events
 * (event id 2000) to every registered listener.
 */
public class CallbacksManager {

    public interface CallbackListener {
        void onCallback(String data);
    }

    private static final CallbacksManager sInstance = new CallbacksManager();

    private final List<CallbackListener> mListeners = new CopyOnWriteArrayList<>();

    private CallbacksManager() {
    }

    public static CallbacksManager getInstance() {
        return sInstance;
    }

    public void addListener(CallbackListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(CallbackListener listener) {
        mListeners.remove(listener);
    }

    public void processCallback(String data) {
        for (CallbackListener listener : mListeners) {
            listener.onCallback(data);
        }
    }
}
