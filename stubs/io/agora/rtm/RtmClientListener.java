package io.agora.rtm;

/**
 * Stands in for Agora RTM's RtmClientListener: connection changes and peer messages of a client.
 */
public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);
}
