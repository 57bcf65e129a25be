/*
 * Streams a URI's bytes through the context's content resolver into a local file in 8 KB blocks,
 * and try-with-resources closes both streams even when a read or write throws.
 */
package com.reactlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private final static String TAG = "FileUtils";

    /**
     * Copies what uri points at (file: or content:) into dest. A failure is only logged, so the
     * send that follows reports the missing file.
     */
    public static void copy(Context context, Uri uri, File dest) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            // read returns -1 only at the end, and each pass writes just the n bytes that were
            // filled, so 20000 bytes go out as 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "copy " + uri + " failed: " + e);
        }
    }
}
