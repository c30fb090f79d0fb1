/*
 * Lazily builds an S3 client from the access and secret keys held in CacheData, bound to the
 * US_EAST_1 region, and returns that cached client on later calls.
 */
package com.caldetia.servicemanager.aws

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.caldetia.servicemanager.CacheData

object AWSClient {
    var awsClient: AmazonS3? = null

    @JvmStatic
    fun getAWSClient(): AmazonS3 {
        if (awsClient == null) {
            // Keys are read only at creation, so later key changes need awsClient reset.
            awsClient = AmazonS3Client(
                BasicAWSCredentials(
                    CacheData.getInstance().awsAccessKey,
                    CacheData.getInstance().awsSecretKey), Region.getRegion(
                    Regions.US_EAST_1
                )
            )
        }
        return awsClient as AmazonS3
    }
}
