/*
 * Builds the S3 transfer helper that uploads go through, and records local file paths by transfer
 * id.
 */
package com.garmevel.android.utilities;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.garmevel.android.R;

import java.util.Map;

public class AWSUtil {

    /**
     * Uploads go to https://s3.amazonaws.com/<bucket>/<key> (path style), the address the app
     * later builds for the picture.
     */
    public static TransferUtility getTransferUtility(Context context) {
        // A new S3 client and TransferUtility are built on every call, with credentials read from
        // string resources; nothing is cached between calls.
        AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(
                context.getString(R.string.aws_access_key), context.getString(R.string.aws_secret_key)));
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        // The application context is passed, not the caller's; uploads that name no bucket go to
        // the bucket named in resources.
        return TransferUtility.builder()
                .context(context.getApplicationContext())
                .s3Client(s3Client)
                .defaultBucket(context.getString(R.string.aws_bucket_name))
                .build();
    }

    /**
     * Records the transfer's file under its id.
     */
    public static void fillMap(Map<Integer, String> map, TransferObserver observer, boolean isChecked) {
        // Putting an id already present replaces its path, so the map holds at most one path per
        // transfer.
        map.put(observer.getId(), observer.getAbsoluteFilePath());
    }
}
