/*
 * Abstract receiver whose subclasses handle five kinds of delivery; nothing here decides which
 * method is called, or when.
 */
package com.weltatra.web.callback;

import java.util.List;

/**
 * A receiver of values: a reset, one value, a list, a dispatch of several, or a text message.
 */
public abstract class DataCallback {

    public abstract void reset();

    public abstract <T> void accept(T value);

    public abstract <T> void acceptAll(List<T> values);

    public abstract void dispatch(Object... values);

    public abstract void send(String message);
}
