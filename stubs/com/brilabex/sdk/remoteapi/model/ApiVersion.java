package com.brilabex.sdk.remoteapi.model;

/**
 * Stand-in (the SDK's own source is not in the tree): build number and version of this SDK.
 */
public class ApiVersion {

    private final String mBuild;
    private final String mVersion;

    public ApiVersion(String build, String version) {
        mBuild = build;
        mVersion = version;
    }

    public String getBuild() {
        return mBuild;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return mVersion + " (" + mBuild + ")";
    }
}
