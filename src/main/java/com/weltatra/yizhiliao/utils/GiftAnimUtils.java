/*
 * Caches files under cacheDir/gift_anim, keyed by the last path segment of the URL, and downloads
 * in a ThreadUtil task only when the file is absent. A failed fetch ends silently without calling
 * the callback.
 */
package com.weltatra.yizhiliao.utils;

import com.weltatra.yizhiliao.base.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches gift animation (Lottie) files into the app's cache, once per file name, and hands the
 * local path to the callback on a worker thread.
 */
public class GiftAnimUtils {

    public interface DownloadCallback {
        void onDownloaded(String localPath);
    }

    public static void download(String url, DownloadCallback callback) {
        ThreadUtil.INSTANCE.execute(() -> {
            File dir = new File(MyApplication.getInstance().getCacheDir(), "gift_anim");
            // Two URLs ending in the same file name share one cached file.
            File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
            if (!file.exists() && !fetch(url, dir, file)) {
                return;
            }
            callback.onDownloaded(file.getAbsolutePath());
        });
    }

    private static boolean fetch(String url, File dir, File file) {
        // The body goes to a ".part" file that is renamed only when complete, so an interrupted
        // download never leaves a truncated file under the real name, which the exists check would
        // accept.
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any final status other than 200 counts as failure before the part file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Returns the rename result, so a file that cannot be moved into place also counts as
            // failure.
            return part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
