// Stand-in for the AWS SDK for Android (aws-android-sdk-s3 is not served by Maven): com.amazonaws.services.s3.AmazonS3Client.
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects in a local folder instead of S3: an object is the file
 * <root>/<bucket>/<key>, and its URL is that file's file:// URL. The root is the system property
 * "aws.s3.localRoot", or "s3" under java.io.tmpdir.
 */
public class AmazonS3Client implements AmazonS3 {
    public static final String ROOT_PROPERTY = "aws.s3.localRoot";

    private final BasicAWSCredentials credentials;
    private final Region region;
    private final Map<String, CannedAccessControlList> acls = new HashMap<>();

    public AmazonS3Client(BasicAWSCredentials credentials, Region region) {
        this.credentials = credentials;
        this.region = region;
    }

    private File objectFile(String bucketName, String key) {
        String root = System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "s3").getPath());
        return new File(new File(root, bucketName), key);
    }

    @Override
    public void putObject(PutObjectRequest request) {
        File target = objectFile(request.getBucketName(), request.getKey());
        try (InputStream in = request.getInputStream()) {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Upload of " + request.getKey() + " failed", e);
        }
    }

    @Override
    public void setObjectAcl(String bucketName, String key, CannedAccessControlList acl) {
        acls.put(bucketName + "/" + key, acl);
    }

    @Override
    public URL getUrl(String bucketName, String key) {
        try {
            return objectFile(bucketName, key).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
