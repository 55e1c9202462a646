/*
 * Two static helpers that encode a Bitmap as a full-quality JPEG, either into a new MediaStore
 * image entry whose URI is returned, or into a file at a given path. Neither keeps state, and both
 * swallow their failures: insertImage answers null, while saveBitmap prints the stack trace and
 * still returns the File.
 */
package com.velrador.welcome.myapplication;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes edited images out: to the gallery (insertImage) or to a file (saveBitmap).
 */
public class BitmapUtils {

    /**
     * Saves the bitmap as a JPEG in the gallery and returns its content URI as a string, or null
     * when it could not be stored.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds while DATE_TAKEN below takes milliseconds, hence the
        // division only here.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri url = null;
        try {
            // The row is created first and the bytes are written into it afterwards, so every
            // failure path after this must delete the row again.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null) return null;
            if (source != null) {
                try (OutputStream imageOut = cr.openOutputStream(url)) {
                    source.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
                }
            } else {
                // Nothing to write, so the empty entry is removed again.
                cr.delete(url, null, null);
                return null;
            }
        } catch (Exception e) {
            // An exception while writing removes the half-made entry rather than leaving an empty
            // image in the gallery.
            if (url != null) cr.delete(url, null, null);
            return null;
        }
        return url.toString();
    }

    /**
     * Writes the bitmap as a JPEG to the given path and returns the file (possibly empty when the
     * write failed).
     */
    public static File saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even after an IOException, so callers cannot tell success from
        // failure by the return value alone.
        return file;
    }
}
