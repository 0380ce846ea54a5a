/*
 * getProxyUrl returns the remote address itself when no full copy is cached. AndroidVideoCache's
 * getProxyUrl instead returns a local proxy address that streams the video and caches it as it
 * plays.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Stands in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache), which is not
 * available here. Instead of a local proxy it keeps whole copies of remote videos in the app's
 * cache directory: preload fetches one, and getProxyUrl hands back the cached copy when there is
 * one, else the original URL.
 */
public class HttpProxyCacheServer {

    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        return cached != null && cached.exists() ? Uri.fromFile(cached).toString() : url;
    }

    /** Copies a remote video into the cache on a background thread; local files are left as they are. */
    public void preload(final String url) {
        final File target = cacheFile(url);
        if (target == null || target.exists()) {
            return;
        }
        new Thread(() -> {
            File part = new File(target.getPath() + ".download");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                part.delete();
                return;
            }
            part.renameTo(target);
        }, "video-cache-preload").start();
    }

    private File cacheFile(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        cacheDir.mkdirs();
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
