package com.brilabex.sdk.remoteapi.model;

import android.os.Bundle;

/**
 * Stand-in (the SDK's own source is not in the tree): one point of an itinerary, passed to the
 * navigation app as a Bundle. The app builds via points with type 4 and destinations with type 2,
 * and gives longitude before latitude.
 */
public class StopOffPoint {

    private final boolean mVisited;
    private final boolean mStopover;
    private final int mType;
    private final int mLongitude;
    private final int mLatitude;
    private final int mIndex;
    private final int mFlags;
    private final String mCaption;
    private final String mAddress;
    private final String mUserData;

    public StopOffPoint(boolean visited, boolean stopover, int type, int longitude, int latitude,
                        int index, int flags, String caption, String address, String userData) {
        mVisited = visited;
        mStopover = stopover;
        mType = type;
        mLongitude = longitude;
        mLatitude = latitude;
        mIndex = index;
        mFlags = flags;
        mCaption = caption;
        mAddress = address;
        mUserData = userData;
    }

    public int getType() {
        return mType;
    }

    public int getLongitude() {
        return mLongitude;
    }

    public int getLatitude() {
        return mLatitude;
    }

    public static Bundle writeBundle(StopOffPoint point) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("visited", point.mVisited);
        bundle.putBoolean("stopover", point.mStopover);
        bundle.putInt("type", point.mType);
        bundle.putInt("longitude", point.mLongitude);
        bundle.putInt("latitude", point.mLatitude);
        bundle.putInt("index", point.mIndex);
        bundle.putInt("flags", point.mFlags);
        bundle.putString("caption", point.mCaption);
        bundle.putString("address", point.mAddress);
        bundle.putString("userData", point.mUserData);
        return bundle;
    }

    public static StopOffPoint readBundle(Bundle bundle) {
        return new StopOffPoint(
                bundle.getBoolean("visited"),
                bundle.getBoolean("stopover"),
                bundle.getInt("type"),
                bundle.getInt("longitude"),
                bundle.getInt("latitude"),
                bundle.getInt("index", -1),
                bundle.getInt("flags"),
                bundle.getString("caption"),
                bundle.getString("address"),
                bundle.getString("userData"));
    }
}
