// Stand-in for the AWS SDK for Android (aws-android-sdk-s3 is not served by Maven): com.amazonaws.services.s3.model.PutObjectRequest.
package com.amazonaws.services.s3.model;

import java.io.InputStream;

public class PutObjectRequest {
    private final String bucketName;
    private final String key;
    private final InputStream inputStream;
    private final ObjectMetadata metadata;

    public PutObjectRequest(String bucketName, String key, InputStream input, ObjectMetadata metadata) {
        this.bucketName = bucketName;
        this.key = key;
        this.inputStream = input;
        this.metadata = metadata;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }
}
