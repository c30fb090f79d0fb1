// Stand-in for the AWS SDK for Android (aws-android-sdk-s3 is not served by Maven): com.amazonaws.services.s3.AmazonS3.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.net.URL;

public interface AmazonS3 {
    void putObject(PutObjectRequest request);

    void setObjectAcl(String bucketName, String key, CannedAccessControlList acl);

    URL getUrl(String bucketName, String key);
}
