package io.agora.openvcall.model;

/**
 * Part of the app's copy of Agora's OpenVCall sample helpers: the current call's own uid and
 * channel.
 */
public class EngineConfig {
    public int mUid;
    public String mChannel;
}
