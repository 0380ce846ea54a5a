/*
 * Each upload call queues work on ThreadUtil's executor and returns at once; progress, success and
 * failure reach the caller only as Handler messages. put wraps transfer with retries, transfer
 * builds the URL and streams one file, and done or failed sends the final message. The setters
 * should be called before upload, since the background work reads these fields while it runs.
 */
package com.weltatra.yizhiliao.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads files to the object storage that AliyunKey names: an HTTP PUT of each file to
 * "<scheme>://<bucket>.<endpoint host>/<object key>" with the key's token (moved to api.origin like
 * every ApiClient request when that is set). Reports to the handler: 1 with arg1 = percent done,
 * 1200 when done with arg1 = the upload type and Bundle "picpath" (local file) and "aliyunpath"
 * (object key), 40001 on failure with Bundle "picpath" (not 4, which RongChatManager's handlers
 * read as a chat-room message).
 */
public class AliyunUploader {

    private final Handler handler;
    private final AliyunKey key;
    /**
     * Is passed back as arg1 of the done message, so one handler can tell uploads apart.
     */
    private int uploadType;
    /**
     * Chooses the Content-Type: video/mp4 when set, otherwise image/png for every file.
     */
    private boolean video;
    private boolean resumable;

    public AliyunUploader(Handler handler, Context context, AliyunKey key, int uploadType) {
        this.handler = handler;
        this.key = key;
        this.uploadType = uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void setIsVideo(boolean video) {
        this.video = video;
    }

    /**
     * A resumable upload tries a failed transfer up to three times.
     */
    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void upload(final String localPath, final String objectKey) {
        ThreadUtil.INSTANCE.execute(() -> {
            try {
                // A single file counts as index 0 of 1, so its progress runs from 0 to 100.
                put(new File(localPath), objectKey, 0, 1);
                done(localPath, objectKey);
            } catch (IOException e) {
                failed(localPath);
            }
        });
    }

    /**
     * Uploads each file to "<prefix>/<file name>"; done is reported once, after the last one.
     */
    public void upload(final String prefix, final List<File> files) {
        ThreadUtil.INSTANCE.execute(() -> {
            String last = null;
            // Files go up one at a time in list order. The first file that still fails after
            // retries stops the batch and reports failure with its own path; earlier files stay
            // stored.
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                last = prefix + "/" + file.getName();
                try {
                    put(file, last, i, files.size());
                } catch (IOException e) {
                    failed(file.getPath());
                    return;
                }
            }
            // done carries the prefix, not a file, as picpath, and the last object key. For an
            // empty list nothing is sent, and done still fires with a null object key.
            done(prefix, last);
        });
    }

    private void put(File file, String objectKey, int index, int count) throws IOException {
        // Each retry restarts the whole transfer from the first byte, so reported progress can
        // drop back during a retry.
        int tries = resumable ? 3 : 1;
        for (int attempt = 1; ; attempt++) {
            try {
                transfer(file, objectKey, index, count);
                return;
            } catch (IOException e) {
                if (attempt >= tries) {
                    throw e;
                }
            }
        }
    }

    private void transfer(File file, String objectKey, int index, int count) throws IOException {
        String endpoint = key.getEndpoint();
        // The "+3" steps past "://" (8 for an https endpoint), and the bucket plus a dot are
        // spliced in front of the host. With no "://", indexOf gives -1, so the bucket lands after
        // the second character.
        int schemeEnd = endpoint.indexOf("://") + 3;
        String host = endpoint.substring(0, schemeEnd) + key.getBucket() + "." + endpoint.substring(schemeEnd);
        // The trailing slash here and a leading slash on the key are both dropped, so exactly one
        // slash joins host and key.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        String url = ApiClient.resolve(host + "/" + (objectKey.startsWith("/") ? objectKey.substring(1) : objectKey));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            // Streams the file without buffering it whole; the bytes written must equal this
            // length or the request fails.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", video ? "video/mp4" : "image/png");
            if (key.getToken() != null) {
                connection.setRequestProperty("x-oss-security-token", key.getToken());
            }
            // Math.max keeps an empty file from dividing by zero.
            long total = Math.max(1, file.length());
            long sent = 0;
            int lastPercent = -1;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Spreads each file's share over the batch: for file index 1 of 4 with half of
                    // it sent, (100 + 50) / 4 = 37. A message goes out only when this whole number
                    // changes.
                    int percent = (int) ((index * 100L + sent * 100 / total) / count);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.obtainMessage(1, percent, 0).sendToTarget();
                    }
                }
            }
            // Any status outside 200 to 299 becomes an IOException, which put may retry.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("upload answered " + code);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void done(String localPath, String objectKey) {
        Message msg = handler.obtainMessage(1200, uploadType, 0);
        Bundle data = new Bundle();
        data.putString("picpath", localPath);
        data.putString("aliyunpath", objectKey);
        msg.setData(data);
        msg.sendToTarget();
    }

    private void failed(String localPath) {
        Message msg = handler.obtainMessage(40001);
        Bundle data = new Bundle();
        data.putString("picpath", localPath);
        msg.setData(data);
        msg.sendToTarget();
    }
}
