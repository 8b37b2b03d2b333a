/*
 * Besides the logging entry points, exportLog saves a block of text to its own file in the
 * external storage root.
 */
package com.garmevel.android.utilities;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Logging entry points; the log calls themselves do nothing.
 */

public class LogUtils {

    public static void LOGD(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message) {
    }

    public static void LOGW(final String tag, String message) {
    }

    public static void LOGE(final String tag, String message) {
    }

    public static void LOGE(final String tag, String message, Exception e) {
    }

    // Writes the given text to a new timestamped file on external storage
    public static void exportLog(String text){
        // The current epoch milliseconds make the name differ per call, so each export creates a
        // new file rather than appending.
        String fileName_prefix = String.valueOf(Calendar.getInstance().getTimeInMillis());
        File logFile;
        try {
            String file_name = "garmevel_logfile_"+fileName_prefix+".txt";
            logFile = new File(Environment.getExternalStorageDirectory(),file_name);

            if(!logFile.exists())
            {
                logFile.createNewFile();
            }


           // Encoded with the platform default charset.
           byte[]bytes = text.getBytes();

           // The try-with-resources closes the stream; other write failures reach the outer
           // IOException handler and are printed, so callers never see an error.
           try (FileOutputStream fos = new FileOutputStream(logFile)) {

               fos.write(bytes);

               fos.flush();
           } catch (FileNotFoundException e) {
               e.printStackTrace();
           }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
