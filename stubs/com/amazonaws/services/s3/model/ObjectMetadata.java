// Stand-in for the AWS SDK for Android (aws-android-sdk-s3 is not served by Maven): com.amazonaws.services.s3.model.ObjectMetadata.
package com.amazonaws.services.s3.model;

public class ObjectMetadata {
    private String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
