package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for VideoCompressor's VideoCompress (com.vincent.videocompressor). There is no video
 * encoder here, so the "compressed" file is the source video written unchanged to the target path.
 * It is written on a background thread; onStart, onProgress (percent of bytes written), onSuccess
 * and onFail arrive on the main looper, as with the real library.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * Returns nothing, so the copy cannot be cancelled; the library's compressVideoMedium returns
     * its VideoCompressTask.
     */
    public static void compressVideoMedium(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            File src = new File(srcPath);
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long total = src.length();
            long written = 0;
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    written += n;
                    final float percent = total > 0 ? written * 100f / total : 100f;
                    main.post(() -> listener.onProgress(percent));
                }
            } catch (Exception e) {
                dest.delete();
                main.post(listener::onFail);
                return;
            }
            main.post(listener::onSuccess);
        }, "video-compress").start();
    }
}
