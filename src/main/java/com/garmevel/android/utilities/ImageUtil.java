/*
 * Groups image helpers: finding and pruning the device's camera folder, building Universal Image
 * Loader display options, and converting bitmaps to and from Base64 text. encodeTobase64 scales a
 * bitmap through getResizedBitmap, compresses it as JPEG and encodes it with the same Base64 flag
 * that decodeBase64 uses, so the two round-trip. deleteCapturedPhoto relies on
 * getDefaultCameraDirectory to locate the folder it prunes.
 */
package com.garmevel.android.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Handles images related stuff
 */
public class ImageUtil {
    private static final String TAG = "Util";
    private static final int ENCODING_TYPE = Base64.DEFAULT;

    /**
     * Runs on its own thread and deletes the most recently modified file in the camera folder. The
     * media scanner then scans its path so the media index drops it. A null folder or an empty one
     * ends in the catch.
     */
    public static void deleteCapturedPhoto() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getDefaultCameraDirectory();
                    LogUtils.LOGD(TAG, file.getName());
                    File[] pictures = file.listFiles();
                    // Newest file first
                    Arrays.sort(pictures, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            return Long.valueOf(f2.lastModified()).compareTo(
                                    f1.lastModified());
                        }
                    });
                    if (pictures[0].exists() && pictures[0].isFile()) {
                        pictures[0].delete();
                        MediaScannerConnection.scanFile(AppController.getInstance(),
                                new String[]{pictures[0].getAbsolutePath()}, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Tries DCIM/Camera, then DCIM/100MEDIA, then DCIM/100ANDRO under external storage and returns
     * the first that exists as a directory, or null when none does.
     */
    public static File getDefaultCameraDirectory() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";

        File file = new File(root + "/Camera");

        if (!file.exists() || !file.isDirectory()) {
            file = new File(root + "/100MEDIA");

            if (!file.exists() || !file.isDirectory()) {
                file = new File(root + "/100ANDRO");

                if (!file.exists() || !file.isDirectory()) {
                    file = null;
                }
            }
        }
        return file;
    }

    //DisplayImageOptions, used to set option for fectching image from image loader libray
    public static DisplayImageOptions getImageOptions() {

        // Shows the profile placeholder while loading, caches in memory and on disk, decodes as
        // RGB_565 to halve memory per pixel compared with ARGB_8888, fades in over 500 ms and
        // scales exactly to the target size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .build();

        return options;
    }

    public static DisplayImageOptions getVehicleImageOptions(boolean isCar) {

        // Same settings as getImageOptions, but the car or motorbike drawable serves for loading,
        // an empty URI and a failed load alike.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(isCar ? R.drawable.car : R.drawable.motorbike)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .showImageForEmptyUri(isCar ? R.drawable.car : R.drawable.motorbike)
                .showImageOnFail(isCar ? R.drawable.car : R.drawable.motorbike)
                .build();

        return options;
    }



    public static String encodeTobase64(Bitmap image) {

        // Target box of 120 by 120; with a square box getResizedBitmap fixes the width at 120 and
        // derives the height from the aspect ratio.
        int targetSize = 120;
        Bitmap resizedImage = getResizedBitmap(image, targetSize, targetSize);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 90 has no alpha channel, so any transparency is lost.
        resizedImage.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageBytes = baos.toByteArray();

        LogUtils.LOGD(TAG, "Bitmap bytes : " + (resizedImage.getByteCount() / 1024));
        LogUtils.LOGD(TAG, "Output bytes : " + (baos.size() / 1024));

        String imageEncoded = Base64.encodeToString(imageBytes, ENCODING_TYPE);

        return imageEncoded;
    }

    /**
     * reduce the image size to the one we need to display
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth,
                                          int newHeight) {
        // A non-positive target size returns the input bitmap unchanged.
        if (newHeight <= 0 || newWidth <= 0)
            return bm;

        int width = bm.getWidth();
        int height = bm.getHeight();

        // scale image to view bounds
        // CALCULATE THE SCALE

        float ratioBitmap = (float) width / (float) height;
        float ratioMax = (float) newWidth / (float) newHeight;

        int finalWidth = newWidth;
        int finalHeight = newHeight;

        // When the target box is wider than tall, the height is kept and the width follows the
        // bitmap's ratio: a 400x300 bitmap into 200x100 gives 133x100. Otherwise the width is
        // kept: into 120x120 it gives 120x90, while a 300x400 bitmap gives 120x160, taller than
        // the box.
        if (ratioMax > 1) {
            finalWidth = (int) ((float) newHeight * ratioBitmap);
        } else {
            finalHeight = (int) ((float) newWidth / ratioBitmap);
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, finalWidth,
                finalHeight, true);

        return resizedBitmap;
    }

    public static Bitmap decodeBase64(String encodedImage) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        byte[] decodeByte = Base64.decode(encodedImage, ENCODING_TYPE);
        return BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
    }

}
