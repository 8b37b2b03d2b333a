/*
 * Serves one JPEG path inside the app's private files folder through a content URI, so another app
 * such as the camera can write a picture there. The name lives in a static field set when the
 * provider is created, and openFile resolves every request to that file whatever URI or mode is
 * asked for; the table methods report nothing.
 */
package com.garmevel.android.utilities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the camera a writable file in the app's files folder. Each onCreate picks a new file
 * name, which getUniqueFileName() returns until the next onCreate.
 */
public class FileContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.garmevel.android.fileprovider/photo");

    /**
     * Static handles let other classes reach the provider and its file name without a
     * ContentResolver; both stay null until the system creates the provider.
     */
    public static FileContentProvider contentProviderInstance;

    private static String uniqueFileName;

    @Override
    public boolean onCreate() {
        contentProviderInstance = this;
        uniqueFileName = "photo_" + System.currentTimeMillis() + ".jpg";
        return true;
    }

    public static String getUniqueFileName() {
        return uniqueFileName;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), uniqueFileName);
        // MODE_CREATE makes the first open create an empty file; later opens of the same name
        // reuse it without truncating.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
