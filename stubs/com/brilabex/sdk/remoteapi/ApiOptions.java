package com.brilabex.sdk.remoteapi;

import android.os.Bundle;
import android.os.RemoteException;

import com.brilabex.sdk.remoteapi.exception.GeneralException;
import com.brilabex.sdk.remoteapi.model.Options;

/**
 * Stand-in (the SDK's own source is not in the tree): application options sent to the navigation
 * app, in the same call-and-check pattern as ApiItinerary.
 */
public class ApiOptions {

    private ApiOptions() {
    }

    public static void changeApplicationOptions(Options options, int appId) throws GeneralException {
        Bundle result;
        try {
            result = Api.getInstance().getService().changeApplicationOptions(Options.writeBundle(options), appId);
        } catch (RemoteException exception) {
            throw new GeneralException(exception);
        }
        if (result != null && result.containsKey("exception")) {
            throw new GeneralException(result);
        }
    }
}
