/*
 * Holds one upload grant as read-only data: with no setters and no constructor arguments, its
 * fields can only be filled by something that writes private fields directly, such as a JSON
 * mapper, and stay null otherwise.
 */
package com.weltatra.yizhiliao.entity;

/**
 * Upload permission from storage/upload/apply: where to PUT files (endpoint and bucket), the
 * object path prefix, the access token and its expiry ("-1" = refused).
 */
public class AliyunKey {

    private String endpoint;
    private String bucket;
    private String path;
    private String token;
    /**
     * Kept as text, so the refusal value is matched as the string "-1", not as a number.
     */
    private String expire;

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getPath() {
        return path;
    }

    public String getToken() {
        return token;
    }

    public String getExpire() {
        return expire;
    }
}
