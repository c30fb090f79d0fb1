package com.brilabex.sdk.remoteapi.model;

/**
 * Stand-in (the SDK's own source is not in the tree): the navigation app's version, as the two
 * strings the service sends.
 */
public class NaviVersion {

    private final String mVersion;
    private final String mBuild;

    public NaviVersion(String version, String build) {
        mVersion = version;
        mBuild = build;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getBuild() {
        return mBuild;
    }

    @Override
    public String toString() {
        return mVersion + " (" + mBuild + ")";
    }
}
