/*
 * Turns a content, file or document Uri into a filesystem path string, or null. On API 19 and
 * above, document Uris are first rewritten by provider: external storage maps straight to a path,
 * downloads become a public-downloads row, and media become a typed MediaStore table with an _id
 * selection. Content Uris are then queried for the _data column. File Uris return their path.
 */
package com.garmevel.android.utilities;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriManager {

    /**
     * Lint is silenced because DocumentsContract calls run only behind the runtime API 19 check.
     */
    @SuppressLint("NewApi")
    public static String getPath(Uri uri, Context context) {

        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        String selection = null;
        String[] selectionArgs = null;

        // Document uris (API 19+) have to be resolved to a content or file uri first
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {

            if (isExternalStorageDocument(uri)) {

                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.jpg" splits into volume and relative path.
                // Only the relative part is used, always under the primary external storage
                // directory.
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];

            } else if (isDownloadsDocument(uri)) {

                // Only a numeric id names a row of the public downloads; any other id, as newer
                // versions give, leaves the document uri itself to be queried.
                final String id = DocumentsContract.getDocumentId(uri);
                if (id.matches("\\d+"))
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

            } else if (isMediaDocument(uri)) {

                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                // A type outside image, video and audio leaves the document Uri in place, but the
                // _id selection below still applies.
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                // Limits the media table query to the single row named by the id's second part.
                selectionArgs = new String[]{split[1]};
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {

            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;

            try {

                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);

                // A missing column throws, and a null cursor raises a NullPointerException; the
                // catch turns either into null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                // Only the first row is read; an empty result falls through to the final null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }

            } catch (Exception e) {

                return null;
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {

            return uri.getPath();
        }

        // Any other scheme, or a content query with no rows, gives null.
        return null;
    }

    /**
     * Each of these helpers identifies a document provider by comparing the Uri authority exactly.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
