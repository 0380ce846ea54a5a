package io.agora.rtm;

/**
 * Stands in for Agora RTM's ResultCallback: the outcome of one RTM request.
 */
public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
