/*
 * Resolves paths under the app's internal files directory. init must run before a picture path is
 * asked for, since the dir fields stay null until it does. The text helpers go through the
 * application's openFileInput and openFileOutput instead and need no init. A failed write is
 * logged and reported by the return value, while a failed read just yields an empty string.
 */
package com.weltatra.yizhiliao.utils;

import android.content.Context;

import com.weltatra.yizhiliao.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files in the app's own files dir: named text files (account, caches) and the folders for
 * photos, videos and crops.
 */
public class StorageUtil {

    /**
     * Absolute paths set by init; all four are null before it runs.
     */
    public static String avatarDir;
    public static String videoDir;
    public static String imageDir;
    public static String captureDir;

    /**
     * Makes the picture and video folders; called once at start-up.
     */
    public static void init(Context context) {
        avatarDir = dir(context, "avatar");
        videoDir = dir(context, "video");
        imageDir = dir(context, "image");
        captureDir = dir(context, "capture");
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // The result of mkdirs is ignored, so an existing folder is reused and a failure only
        // shows when a file is written there.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Writes text to the named file; mode is Context.MODE_PRIVATE (replace) or MODE_APPEND.
     */
    public static boolean writeFile(String name, String content, int mode) {
        try (OutputStream out = MyApplication.getInstance().openFileOutput(name, mode)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.error("StorageUtil", "write " + name + ": " + e);
            return false;
        }
    }

    /**
     * The named file's text, or "" when it does not exist.
     */
    public static String readFile(String name) {
        try (InputStream in = MyApplication.getInstance().openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies 8 KB at a time until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any read error gives an empty string, not only a missing file.
            return "";
        }
    }

    /**
     * Writes bytes to a file at an absolute path.
     */
    public static void saveFile(String path, byte[] data) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            LogUtils.error("StorageUtil", "save " + path + ": " + e);
        }
    }

    /**
     * Where a picture of this name is kept.
     */
    public static String getFilePath(String name) {
        // Before init, imageDir is null and the path is just the name on its own.
        return new File(imageDir, name).getPath();
    }
}
