package io.agora.rtm;

/**
 * Stands in for Agora RTM's RtmMessage: a text peer message.
 */
public class RtmMessage {

    private final String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
