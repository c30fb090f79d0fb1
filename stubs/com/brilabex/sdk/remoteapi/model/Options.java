package com.brilabex.sdk.remoteapi.model;

import android.os.Bundle;

/**
 * Stand-in (the SDK's own source is not in the tree): navigation options the app sets (truck
 * attributes and axle weight), sent as a Bundle.
 */
public class Options {

    public int bUseTruckAtt;
    public int nTruckWeightAxle;

    public static Bundle writeBundle(Options options) {
        Bundle bundle = new Bundle();
        bundle.putInt("bUseTruckAtt", options.bUseTruckAtt);
        bundle.putInt("nTruckWeightAxle", options.nTruckWeightAxle);
        return bundle;
    }
}
