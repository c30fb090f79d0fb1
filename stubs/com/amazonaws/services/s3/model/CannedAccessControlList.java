// Stand-in for the AWS SDK for Android (aws-android-sdk-s3 is not served by Maven): com.amazonaws.services.s3.model.CannedAccessControlList.
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    PublicRead
}
