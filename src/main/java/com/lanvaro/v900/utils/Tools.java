/*
 * Holds one shared Gson instance and reads asset files as UTF-8 text.
 */
package com.lanvaro.v900.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import timber.log.Timber;

public class Tools {

    public static Gson gson = new Gson();

    /**
     * The text of an asset file, or null if it cannot be read.
     */
    public static String readAssetsJson(String fileName, Context context) {
        // try-with-resources closes the asset stream on both the success path and the failure
        // path.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1, so the file size is not limited by
            // the buffer.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Timber.e(e, "读取 %s 失败", fileName);
            // Callers get null rather than an exception and must check for it.
            return null;
        }
    }
}
