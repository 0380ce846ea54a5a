package com.weltatra.web.callback;

/**
 * The name the video call screens give an ApiClient callback.
 */
public class RequestCallback extends HttpCallback {
}
