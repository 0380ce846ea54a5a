/*
 * Both methods are empty, so a caller overrides only the outcome it needs.
 */
package com.weltatra.web.callback;

import java.util.Map;

/**
 * Result of one ApiClient request, delivered on the main thread: the response body, or a map with the
 * failure's "code" (HTTP status, or -1 when no answer came) and "message".
 */
public class HttpCallback {

    public void onSuccess(String result) {
    }

    public void onFailure(Map<String, ?> error) {
    }
}
