/*
 * Reads images from a file path or content Uri in two passes, bounds first and then pixels at a
 * power-of-two sample size, and writes bitmaps out as size-capped JPEG files or as PNG byte
 * arrays.
 */
package com.weltatra.yizhiliao.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding pictures at a bounded size and writing them out compressed.
 */
public class BitmapUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * Decodes a file path or content:// Uri, halved until its longer side is at most 1280 px;
     * null when it cannot be read.
     */
    public static Bitmap decodeBitmap(ContentResolver resolver, String path) {
        return decodeBitmap(resolver, path, MAX_SIDE);
    }

    /** As decodeBitmap, halved until its longer side is at most maxSide px. */
    public static Bitmap decodeBitmap(ContentResolver resolver, String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight; no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        decode(resolver, path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the scaled longer side fits, e.g. 4000x3000 with maxSide
        // 1280: 4000/1 = 4000, /2 = 2000, /4 = 1000, so inSampleSize is 4. If the bounds pass
        // failed, the dimensions are 0 or -1 and the loop stops at 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decode(resolver, path, options);
    }

    private static Bitmap decode(ContentResolver resolver, String path, BitmapFactory.Options options) {
        // Paths starting with "content:" go through the ContentResolver and all others are opened
        // as files; try-with-resources closes the stream either way.
        try (InputStream in = path.startsWith("content:") ? resolver.openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves a JPEG of at most maxKb kilobytes (lowering the quality as needed) at path.
     */
    public static Boolean saveBitmap(Bitmap bitmap, String path, int maxKb) throws IOException {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // Lowers the quality in steps of 10 (100, 90, 80 and so on) until the JPEG fits maxKb or
        // the quality reaches 10; at 10 the bytes are written even if they are still over the cap.
        while (bytes.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bytes.writeTo(out);
        }
        return true;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
