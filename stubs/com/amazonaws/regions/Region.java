// Stand-in for the AWS SDK for Android (aws-android-sdk-s3 is not served by Maven): com.amazonaws.regions.Region.
package com.amazonaws.regions;

public final class Region {
    private final String name;

    private Region(String name) {
        this.name = name;
    }

    public static Region getRegion(Regions region) {
        return new Region(region.getName());
    }

    public String getName() {
        return name;
    }
}
